/*
 * Maintains branch-level single-transaction and daily cumulative limits in IM_LIMIT_BRANCH, where
 * each row is keyed by type, rank, bank, branch, channel, currency and scope. applyLimit builds
 * the bank's branch tree and checks the branch's values against its parent's available values, or
 * inherits them. It then writes the row, pushes the effective values to rank-specific processors
 * through dispatchLimit, and walks down the tree through propagateLimit so that children above the
 * new values are cut down. insertBranchLimits seeds a new branch's rows from its parent's rows.
 * pickAvailableLimit and pickEffectiveLimit choose between a normal value and an exception value
 * by the exception status.
 */
package com.aldarex.life.platform.limit;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 机构额度
 */
public class ImLimitBranchProcessor {

	/**
	 * 取出机构额度实体
	 * @param connection
	 * @param limitRecord
	 * @throws TranFailException
	 */
	public static void loadLimit(Connection connection, SpecialLimitRecord limitRecord) throws TranFailException{
		String sql = "";
		List inputList = new ArrayList();
		List onceResult = null;
		
		// The seven values are added in the same order as the seven placeholders in the WHERE
		// clause below, so this order must not change.
		inputList.add(limitRecord.getType());  //额度类型
		inputList.add(limitRecord.getRank()); //账户层级
		inputList.add(limitRecord.getBankId());
		inputList.add(limitRecord.getBranchId());
		inputList.add(limitRecord.getChannel());
		inputList.add(limitRecord.getCurrencyType());
		inputList.add(limitRecord.getScope());
		
		sql = "SELECT ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT FROM IM_LIMIT_BRANCH" 
				+ " WHERE ILB_TYPE = ? AND ILB_RANK = ? AND ILB_BANKID = ? AND ILB_BRANCH = ? AND ILB_CHANNEL = ? AND ILB_CRYTYPE = ? AND ILB_SCOPE = ?";
		// At most one row of eight columns is expected. When nothing matches, the record keeps
		// whatever limit values it already held.
		onceResult = LifeDBAccess.querySingleResult(connection, sql, inputList, 8);
		if(onceResult != null && onceResult.size() > 0){
			// Columns map in select order: the normal single limit and its status, the exception
			// single limit and its status, then the same four for the daily limit.
			limitRecord.setSingleLimit((String)onceResult.get(0));
			limitRecord.setSingleLimitStt((String)onceResult.get(1));
			limitRecord.setSpeSingleLimit((String)onceResult.get(2));
			limitRecord.setSpeSingleLimitStt((String)onceResult.get(3));
			limitRecord.setDaySumLimit((String)onceResult.get(4));
			limitRecord.setDaySumLimitStt((String)onceResult.get(5));
			limitRecord.setSpeDaySumLimit((String)onceResult.get(6));
			limitRecord.setSpeDaySumLimitStt((String)onceResult.get(7));
		}
	}
	
	/**
	 * 应用配置额度
	 * @param connection
	 * @param limitRecord
	 * @throws TranFailException
	 */
	public static void applyLimit(Connection connection, SpecialLimitRecord limitRecord) throws TranFailException{
		// fatherMap maps a parent id to the list of its direct children, and sonMap maps each
		// child to its parent. Both are filled once per call, and fatherMap is reused through the
		// whole recursive propagation.
		HashMap fatherMap = new HashMap();
		HashMap sonMap = new HashMap();
		
		//构建机构树
		buildBranchTree(connection, limitRecord.getBankId(), fatherMap, sonMap);
		
		//父机构上
		String parentNodeId = (String)sonMap.get(limitRecord.getBranchId());
		// A branch with no parent entry, such as a root, skips the parent checks and its submitted
		// values are written as given.
		if(parentNodeId != null){
			// The parent record copies every key field except the branch id, so loadLimit fetches
			// the parent's row for the same limit kind.
			SpecialLimitRecord parentRecord = new SpecialLimitRecord(); //用于保存父机构额度
			parentRecord.setType(limitRecord.getType());
			parentRecord.setRank(limitRecord.getRank());
			parentRecord.setBankId(limitRecord.getBankId());
			parentRecord.setBranchId(parentNodeId);
			parentRecord.setChannel(limitRecord.getChannel());
			parentRecord.setCurrencyType(limitRecord.getCurrencyType());
			parentRecord.setScope(limitRecord.getScope());
			loadLimit(connection, parentRecord);  //取父机构额度
		
			String avaiSingleLimit = ""; //父机构可用单笔限额
			String avaiDayLimit = ""; //父机构可用日累限额
			String singleLimitSetting = parentRecord.getSingleLimit(); //父机构单笔额度配置
			String singleLimitSettingStaus = parentRecord.getSingleLimitStt(); //父机构单笔额度配置状态
			String speSingleLimitSetting = parentRecord.getSpeSingleLimit(); //父机构单笔例外额度配置
			String speSingleLimitSettingStaus = parentRecord.getSpeSingleLimitStt(); //父机构单笔例外额度配置状态
			
			// The exception value is used only when its status is "2". For example, normal 5000
			// with exception 8000 at status "2" gives "8000", but at any other status it gives
			// "5000".
			avaiSingleLimit = pickAvailableLimit(singleLimitSetting, speSingleLimitSetting, speSingleLimitSettingStaus);
			
			String dayLimitSetting = parentRecord.getDaySumLimit(); //父机构日累额度设置
			String dayLimitSettingStaus = parentRecord.getDaySumLimitStt(); //父机构日累额度配置状态
			String speDayLimitSetting = parentRecord.getSpeDaySumLimit(); //父机构日累例外额度配置
			String speDayLimitSettingStaus = parentRecord.getSpeDaySumLimitStt(); //父机构日累例外额度配置状态
			
			avaiDayLimit = pickAvailableLimit(dayLimitSetting, speDayLimitSetting, speDayLimitSettingStaus);
			
			// Status "0" makes the branch take the parent's available value. Any other status
			// keeps the submitted value but rejects it when it is larger: 6000 against a parent's
			// 5000 throws TranFailException, while 5000 passes.
			if(limitRecord.getSingleLimitStt().equals("0")){
				limitRecord.setSingleLimit(avaiSingleLimit);
			}else{
				if(new BigDecimal(limitRecord.getSingleLimit()).compareTo(new BigDecimal(avaiSingleLimit)) > 0){
					throw new TranFailException("");
				}
			}
			
			// The daily limit follows the same inherit-or-check rule, compared with the parent's
			// available daily value.
			if(limitRecord.getDaySumLimitStt().equals("0")){
				limitRecord.setDaySumLimit(avaiDayLimit);
			}else{
				if(new BigDecimal(limitRecord.getDaySumLimit()).compareTo(new BigDecimal(avaiDayLimit)) > 0){
					throw new TranFailException("");
				}
			}
			
			// An exception single limit with status "0" is stored as "0", whatever value was
			// submitted.
			if(limitRecord.getSpeSingleLimitStt().equals("0")){
				limitRecord.setSpeSingleLimit("0");
			}
			
			// After these adjustments the record is written, then dispatched, then propagated.
			// Children are therefore compared against the values just stored for this branch.
			if(limitRecord.getSpeDaySumLimitStt().equals("0")){
				limitRecord.setSpeDaySumLimit("0");
			}
		}	
		
		//本机构上更新限额 包含自己和例外自己
		updateLimit(connection, limitRecord);
		
		//本机构上下拨到级
		dispatchLimit(connection, limitRecord);
		
		//调整(限额变小)传递子机构
		propagateLimit(connection, fatherMap, limitRecord);
	}
	
	/**
	 * 新机构自动添加限额
	 * @param connection
	 * @param bankId
	 * @param branchId
	 */
	public static void insertBranchLimits(Connection connection, String bankId, String branchId) throws TranFailException{
		String sql = "";
		List inputList = new ArrayList();
		List resultList = null;
		String parentId = "";
		
		inputList.add(bankId);
		inputList.add(branchId);
		
		//机构上级ID
		sql = "SELECT BRH_PARENTID FROM IM_BRANCH WHERE BRH_BANKID = ? AND BRH_ID = ?";
		// The branch is expected to have a row in IM_BRANCH, and its parent id keys the next
		// query.
		resultList = LifeDBAccess.querySingleResult(connection, sql, inputList, 1);
		parentId = (String)resultList.get(0);
		
		inputList = new ArrayList();
		
		//上级机构额度信息:账户层级为0和1和2
		inputList.add(bankId);
		inputList.add(parentId);
		sql = "SELECT ILB_TYPE, ILB_RANK, ILB_CHANNEL, ILB_CRYTYPE, ILB_SCOPE, ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT FROM IM_LIMIT_BRANCH" 
				+ " WHERE ILB_BANKID = ? AND ILB_BRANCH = ? AND ILB_RANK IN ('0', '1', '2')";
		// Only the parent's rows with ranks 0, 1 and 2 are copied. If the parent has no such rows,
		// nothing is inserted.
		resultList = LifeDBAccess.queryMultipleResult(connection, sql, inputList, 13);
		
		String type  = "";
		String rank = "";
		String channel = "";
		String cryType = "";
		String scope = "";
		String singleLimit = "";
		String singleLimitStt = "";
		String speSingleLimit = "";
		String speSingleLimitStt = "";
		String dayLimit = "";
		String dayLimitStt = "";
		String speDayLimit = "";
		String speDayLimitStt = "";
		
		String singleLimit1 = "";
		String dayLimit1 = "";
		// One record object is reused for every inserted row. Each pass overwrites all key fields
		// except bank and branch, and both limits, before inserting.
		SpecialLimitRecord limitRecord = new SpecialLimitRecord();
		limitRecord.setBankId(bankId);
		limitRecord.setBranchId(branchId);
		for(int i=0; i<resultList.size(); i++){
			List listTemp = (List)resultList.get(i);
			type = (String)listTemp.get(0);
			rank = (String)listTemp.get(1);
			channel = (String)listTemp.get(2);
			cryType = (String)listTemp.get(3);
			scope = (String)listTemp.get(4);
			singleLimit = (String)listTemp.get(5);
			singleLimitStt = (String)listTemp.get(6);
			speSingleLimit = (String)listTemp.get(7);
			speSingleLimitStt = (String)listTemp.get(8);
			dayLimit = (String)listTemp.get(9);
			dayLimitStt = (String)listTemp.get(10);
			speDayLimit = (String)listTemp.get(11);
			speDayLimitStt = (String)listTemp.get(12);
			
			// The new branch receives the parent's available value as its normal limit. For
			// example, a parent with normal 5000 and exception 8000 at status "2" yields 8000.
			singleLimit1 = pickAvailableLimit(singleLimit, speSingleLimit, speSingleLimitStt);
			dayLimit1 = pickAvailableLimit(dayLimit, speDayLimit, speDayLimitStt);
			
			limitRecord.setType(type);
			limitRecord.setRank(rank);
			limitRecord.setChannel(channel);
			limitRecord.setCurrencyType(cryType);
			limitRecord.setScope(scope);
			limitRecord.setSingleLimit(singleLimit1);
			limitRecord.setDaySumLimit(dayLimit1);
			
			// insertLimit sets every status and both exception limits to '0', so the new row
			// inherits only the two chosen values.
			insertLimit(connection, limitRecord);
		}
	}
	
	/**
	 * 更新包括自己和例外自己限额
	 * @param connection
	 * @param limitRecord
	 * @return
	 * @throws TranFailException
	 */
	private static int updateLimit(Connection connection, SpecialLimitRecord limitRecord) throws TranFailException{
		String sql = "";
		List inputList = new ArrayList();
		
		// The first eight values fill the SET clause and the last seven fill the key in the WHERE
		// clause, matching the placeholder order.
		inputList.add(limitRecord.getSingleLimit());
		inputList.add(limitRecord.getSingleLimitStt());
		inputList.add(limitRecord.getSpeSingleLimit());
		inputList.add(limitRecord.getSpeSingleLimitStt());
		inputList.add(limitRecord.getDaySumLimit());
		inputList.add(limitRecord.getDaySumLimitStt());
		inputList.add(limitRecord.getSpeDaySumLimit());
		inputList.add(limitRecord.getSpeDaySumLimitStt());
		
		inputList.add(limitRecord.getType());
		inputList.add(limitRecord.getRank());
		inputList.add(limitRecord.getBankId());
		inputList.add(limitRecord.getBranchId());
		inputList.add(limitRecord.getChannel());
		inputList.add(limitRecord.getCurrencyType());
		inputList.add(limitRecord.getScope());
		
		sql = "UPDATE IM_LIMIT_BRANCH SET ILB_SINGLEMAX = ?, ILB_SINGLEMAX_STT = ?, ILB_SPE_SINGLEMAX = ?, ILB_SPE_SINGLEMAX_STT = ?" 
				 + ", ILB_DAYMAX = ?, ILB_DAYMAX_STT = ?, ILB_SPE_DAYMAX = ?, ILB_SPE_DAYMAX_STT = ?" 
				 + " WHERE ILB_TYPE = ? AND ILB_RANK = ? AND ILB_BANKID = ? AND ILB_BRANCH = ? AND ILB_CHANNEL = ? AND ILB_CRYTYPE = ? AND ILB_SCOPE = ?";
		// Returns the affected row count, which the callers in this class do not use. A missing
		// row is not created here.
		return LifeDBAccess.executeSQLUpdate(connection, sql, inputList);
	}
	
	/*
	 * 构造机构树map(key:父机构, value是该父机构下面一层子机构的List;key:子机构号 value:父机构号)
	 */
	private static void buildBranchTree(Connection connection, String bankId, HashMap fatherMap, HashMap sonMap) throws TranFailException{
		String sql = "";
		List inputList = new ArrayList();
		String branchId = "";
		String fatherBranchId = "";
		List branchResultList = null;
		
		inputList.add(bankId);
		
		// All branches of the bank are loaded once, so the tree walk that follows needs no further
		// branch queries.
		sql = "SELECT BRH_PARENTID, BRH_ID FROM IM_BRANCH WHERE BRH_BANKID = ?";
		branchResultList = LifeDBAccess.queryMultipleResult(connection, sql, inputList, 2);
		for(int i=0; i<branchResultList.size(); i++){
			List insideList = (List)branchResultList.get(i);
			fatherBranchId = (String)insideList.get(0);
			branchId = (String)insideList.get(1);
			
			// A branch with a null parent is a root. It is never recorded as a child, though it
			// can still be a key in fatherMap when other branches point to it.
			if(fatherBranchId == null){
				continue;
			}
			
			sonMap.put(branchId, fatherBranchId);
			
			// A parent's child list is created on the first child seen, so fatherMap holds only
			// parents that have at least one child.
			ArrayList listValue = (ArrayList)fatherMap.get(fatherBranchId);
			if(listValue == null){
				listValue = new ArrayList();
				fatherMap.put(fatherBranchId, listValue);
			}
			listValue.add(branchId);
		}
	}
	
	/*
	 * 限额调整传递数据到子机构
	 * 前提本方法调用是减的情况
	 */
	private static void propagateLimit(Connection connection, HashMap fatherMap, SpecialLimitRecord parentRecord) throws TranFailException{
		String parentNodeId = parentRecord.getBranchId();
		String avaiSingleLimit = ""; //父机构可用单笔限额
		String avaiDayLimit = ""; //父机构可用日累限额
		ArrayList sonList = (ArrayList)fatherMap.get(parentNodeId);
		// A branch without children ends this level of the recursion.
		if(sonList == null){
			return;
		}
		String childNodeId = null;
		
		SpecialLimitRecord childRecord = null; //用于保存子机构额度
		
		String type = parentRecord.getType();
		String rank = parentRecord.getRank();
		String bankId = parentRecord.getBankId();
		String channel = parentRecord.getChannel();
		String currencyType = parentRecord.getCurrencyType();
		String scope = parentRecord.getScope();
		
		String singleLimit = parentRecord.getSingleLimit();
		String singleLimitStt = parentRecord.getSingleLimitStt();
		String speSingleLimit = parentRecord.getSpeSingleLimit();
		String speSingleLimitStt = parentRecord.getSpeSingleLimitStt();
		
		String dayLimit = parentRecord.getDaySumLimit(); 
		String dayLimitStt = parentRecord.getDaySumLimitStt(); 
		String speDayLimit = parentRecord.getSpeDaySumLimit(); 
		String speDayLimitStt = parentRecord.getSpeDaySumLimitStt(); 
		
		boolean singleLimitUpdFlag = false; //单笔额度自己是否更新
		boolean dayLimitUpdFlag = false; //日累额度自己是否更新
		boolean needDispatchFlag = false; //是否更新关联
		boolean needPropagate = false; // 是否传递子机构
		
		// The parent's available single and daily values are computed once and compared against
		// every child.
		avaiSingleLimit = pickAvailableLimit(singleLimit, speSingleLimit, speSingleLimitStt);
		BigDecimal avaiSingleLimitDec = new BigDecimal(avaiSingleLimit);
		
		avaiDayLimit = pickAvailableLimit(dayLimit, speDayLimit, speDayLimitStt);
		BigDecimal avaiDayLimitDec = new BigDecimal(avaiDayLimit);
		
		BigDecimal singleLimitDec = null;
		BigDecimal dayLimitDec = null;
		for(int i=0; i<sonList.size(); i++){
			childNodeId = (String)sonList.get(i);
			childRecord = new SpecialLimitRecord(); //用于保存子机构额度
			
			childRecord.setType(type);
			childRecord.setRank(rank);
			childRecord.setBankId(bankId);
			childRecord.setBranchId(childNodeId);
			childRecord.setChannel(channel);
			childRecord.setCurrencyType(currencyType);
			childRecord.setScope(scope);
			
			// Each child is loaded with the parent's key except the branch id. The BigDecimal
			// conversions below need the child's limits to be numeric strings.
			loadLimit(connection, childRecord);
			
			//本机构
			singleLimitDec = new BigDecimal(childRecord.getSingleLimit());
			dayLimitDec = new BigDecimal(childRecord.getDaySumLimit());
			
			// The flags are reset for every child, so one child's changes never trigger an update,
			// dispatch or recursion for another.
			singleLimitUpdFlag = false;
			dayLimitUpdFlag = false;
			needDispatchFlag = false;
			needPropagate = false;
			
			//必分请求额度和可分请求额度
			if((childRecord.getSingleLimitStt().equals("0") && !childRecord.getSingleLimit().equals(avaiSingleLimit)) || (childRecord.getSingleLimitStt().equals("1") && singleLimitDec.compareTo(avaiSingleLimitDec) > 0)){
				singleLimitUpdFlag = true;
				childRecord.setSingleLimit(avaiSingleLimit);
				
				//本机构例外单笔额度是必分
				if(childRecord.getSpeSingleLimitStt().equals("1")){
					needPropagate = true;
				}else if(childRecord.getSpeSingleLimitStt().equals("0")){ //例外额度必调整
					needDispatchFlag = true;
					needPropagate = true;
				}
				
			}
			
			// The daily limit follows the same reset rule against the parent's available daily
			// value.
			if((childRecord.getDaySumLimitStt().equals("0") && !childRecord.getDaySumLimit().equals(avaiDayLimit)) || (childRecord.getDaySumLimitStt().equals("1") && dayLimitDec.compareTo(avaiDayLimitDec) > 0)){
				dayLimitUpdFlag = true;
				childRecord.setDaySumLimit(avaiDayLimit);
				
				//本机构例外日累额度是必分
				if(childRecord.getSpeDaySumLimitStt().equals("1")){
					needPropagate = true;
				}else if(childRecord.getSpeDaySumLimitStt().equals("0")){ //例外额度必调整
					needDispatchFlag = true;
					needPropagate = true;
				}
				
			}
			
			//更新
			if(singleLimitUpdFlag || dayLimitUpdFlag){
				updateLimit(connection, childRecord);
			}
			
			//更新关联
			if(needDispatchFlag){
				dispatchLimit(connection, childRecord);
			}
			
			//传递到子机构
			if(needPropagate){
				// Recurses with the child's updated record, so each grandchild is compared against
				// the reduced values.
				propagateLimit(connection, fatherMap, childRecord);
			}
		}
	}
	
	/**
	 * 根据账户层级开始下拨额度
	 * @param connection
	 * @param record
	 * @throws TranFailException
	 */
	private static void dispatchLimit(Connection connection, SpecialLimitRecord record) throws TranFailException{
		String singleLimitSetting = record.getSingleLimit(); //机构单笔额度配置
		String singleLimitSettingStaus = record.getSingleLimitStt(); //机构单笔额度配置状态
		String speSingleLimitSetting = record.getSpeSingleLimit(); //机构单笔例外额度配置
		String speSingleLimitSettingStaus = record.getSpeSingleLimitStt(); //机构单笔例外额度配置状态
		
		// pickEffectiveLimit differs from pickAvailableLimit. With status "1", normal 5000 and
		// exception 8000, the available value is 5000 but the effective value is 8000.
		String finalSingleLimit = pickEffectiveLimit(singleLimitSetting, speSingleLimitSetting, speSingleLimitSettingStaus);
		
		String dayLimitSetting = record.getDaySumLimit(); //机构日累额度配置
		String dayLimitSettingStaus = record.getDaySumLimitStt(); //机构日累额度配置状态
		String speDayLimitSetting = record.getSpeDaySumLimit(); //机构日累例外额度配置
		String speDayLimitSettingStaus = record.getSpeDaySumLimitStt(); //机构日累例外额度配置状态
		
		String finalDayLimit = pickEffectiveLimit(dayLimitSetting, speDayLimitSetting, speDayLimitSettingStaus);
		
		String accType = record.getType();
		String accRank = record.getRank();
		String scope = record.getScope();
		
		// Routing depends on scope and rank. Combinations not listed, such as PB with rank "1",
		// dispatch nothing.
		if("PB".equals(scope)){
			
			//在系统日期下是否已经配置日累额度值，如不存在则新建,存在则更新
			if("0".equals(accRank)){ //客户下属联动
				PbLimitCstProcessor.updateBranchCstLimits(connection, record, finalSingleLimit, finalDayLimit);
			}else if("2".equals(accRank)){ //账户限额和排除限额
				PbLimitAccProcessor.updateAccLimitsByBranch(connection, record, finalSingleLimit, finalDayLimit);
			}
			
		}else if("CB".equals(scope)){
			
			//在系统日期下是否已经配置日累额度值，如不存在则新建,存在则更新
			if("0".equals(accRank)){ //客户下属联动
				CbLimitCstProcessor.updateCstLimitsFromBranch(connection, record, finalSingleLimit, finalDayLimit);
			}else if("1".equals(accRank)){ //操作员级
				CbLimitUserProcessor.updateBranchLimits(connection, record, finalSingleLimit, finalDayLimit);
			}else if("2".equals(accRank)){ //账户级
				CbLimitAccProcessor.applyBranchLimit(connection, record, finalSingleLimit, finalDayLimit);
			}
		}
	}
	
	/**
	 * 插入额度
	 * @param connection
	 * @param limitRecord
	 * @return
	 * @throws TranFailException
	 */
	private static int insertLimit(Connection connection, SpecialLimitRecord limitRecord) throws TranFailException{
		List inputList = new ArrayList();
		String sql = "";
		
		// Nine values are bound. The six status and exception columns are set as the literal '0'
		// in the statement.
		inputList.add(limitRecord.getType());
		inputList.add(limitRecord.getRank());
		inputList.add(limitRecord.getBankId());
		inputList.add(limitRecord.getBranchId());
		inputList.add(limitRecord.getChannel());
		inputList.add(limitRecord.getCurrencyType());
		inputList.add(limitRecord.getScope());
		inputList.add(limitRecord.getSingleLimit());
		inputList.add(limitRecord.getDaySumLimit());
		
		sql = "INSERT INTO IM_LIMIT_BRANCH (ILB_TYPE, ILB_RANK, ILB_BANKID, ILB_BRANCH, ILB_CHANNEL, ILB_CRYTYPE, ILB_SCOPE, ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT)" 
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, '0', '0', '0', ?, '0', '0', '0')";
		return LifeDBAccess.executeSQLUpdate(connection, sql, inputList);
	}
	
	/**
	 * 考虑可调的情况下选择使用的可用限额值
	 */
	public static String pickAvailableLimit(String singleLimitSetting, String speSingleLimitSetting, String speSingleLimitSettingStaus){
		String avaiLimit = ""; //存储最终可用额度
		
		// Only status "2" selects the exception value. Calling equals on the status throws
		// NullPointerException when the status is null.
		if(speSingleLimitSettingStaus.equals("2")){ //例外必分
			avaiLimit = speSingleLimitSetting;
		}else{
			avaiLimit = singleLimitSetting;
		}
		return avaiLimit;
	}
	
	/**
	 * 考虑一定调的情况下选择使用的可用限额值
	 * @param singleLimitSetting
	 * @param speSingleLimitSetting
	 * @param speSingleLimitSettingStaus
	 * @return
	 */
	public static String pickEffectiveLimit(String singleLimitSetting, String speSingleLimitSetting, String speSingleLimitSettingStaus){
		String finalLimit = "";
		 
		// Only status "0" selects the normal value, and every other status, including null-free
		// values such as "1" or "2", selects the exception value.
		if(speSingleLimitSettingStaus.equals("0")){ //例外不可分
			finalLimit = singleLimitSetting;
		}else{
			finalLimit = speSingleLimitSetting;
		}
		
		return finalLimit;
	}
	
	//测试
	public static void main(String[] args){
		Connection connection = null;
		try{
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";
			String username = "life";
			String password = "<password>";
			
			connection = DriverManager.getConnection(url, username, password);
			// Seeds limits for one branch from its parent. Any exception is printed rather than
			// rethrown.
			insertBranchLimits(connection, "444444", "02");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The connection is closed in finally whether the seeding succeeded or failed.
			if(connection != null){
				try{
					connection.close();
				}catch(SQLException se){
					se.printStackTrace();
				}
			}
		}
	}
}
