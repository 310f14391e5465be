/*
 * Maintains per-account transaction limits in CB_LIMIT_ACC: reading an account's single and
 * daily-sum limits, checking and saving changes, seeding account rows from the branch where the
 * account was opened, and pushing new branch limits down to those accounts. The available limit
 * comes from a template when one applies, otherwise from the rank "2", scope "CB" record of the
 * account's opening branch, which queryOpenNode looks up in CB_ACC_INF. Every public method works
 * on the caller's Connection through LifeDBAccess, and none except main commits or closes it, so
 * the caller sets the transaction scope.
 */
package com.aldarex.life.platform.limit;

import com.ibm.icu.math.BigDecimal;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CbLimitAccProcessor {

	/**
	 * 加载账户限额
	 * 
	 * @param connection 数据库连接
	 * @param info 账户限额信息
	 * @throws TranFailException
	 */
	public static void loadAccLimit(Connection connection, CstLimitDao info) throws TranFailException {
		// Bind order must match the six WHERE placeholders: type, bank, channel, currency,
		// customer, account.
		List<String> inputList = new ArrayList<String>();
		inputList.add(info.getType());
		inputList.add(info.getBankId());
		inputList.add(info.getChannel());
		inputList.add(info.getCurrencyType());
		inputList.add(info.getCstNo());
		inputList.add(info.getAccNo());
		// Five columns are requested, and indexes 0 to 4 below follow the SELECT list order.
		List<String> resultList = LifeDBAccess.querySingleResult(connection,
				"SELECT LIA_SINGLEMAX, LIA_SINGLEMAX_STT, LIA_DAYMAX, LIA_DAYMAX_STT, LIA_TEMPLATE"
						+ " FROM CB_LIMIT_ACC"
						+ " WHERE LIA_TYPE = ? AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ? AND LIA_ACCNO = ?",
				inputList, 5);
		// The stored values overwrite whatever limits and template the caller had put in info.
		info.setSingleLimit(resultList.get(0));
		info.setSingleLimitStt(resultList.get(1));
		info.setDaySumLimit(resultList.get(2));
		info.setDaySumLimitStt(resultList.get(3));
		info.setTemplate(resultList.get(4));
	}

	/**
	 * 更新账户限额
	 * 
	 * @param connection 数据库连接
	 * @param info 账户限额信息
	 * @throws TranFailException
	 */
	public static void updateAccLimit(Connection connection, CstLimitDao info) throws TranFailException {
		// These six key fields pick out the row for both the template lookup and the final UPDATE.
		String type = info.getType();
		String bankId = info.getBankId();
		String channel = info.getChannel();
		String currencyType = info.getCurrencyType();
		String cstNo = info.getCstNo();
		String accNo = info.getAccNo();
		
		// An empty string here means no template limit was found; the branch fallback runs only
		// when both values are still empty.
		String avaiSingleLimit = "";	//可用单笔限额
		String avaiDaySumLimit = "";	//可用日累限额
		
		// Only type "20", the account rows that carry a template, consults the account's own
		// template. Template "0" means the account has none.
		if ("20".equals(type)) {
			//查询账户模板
			CstLimitDao oldInfo = new CstLimitDao();
			// A separate object is loaded so that reading the stored row does not overwrite the
			// new limits the caller put in info.
			oldInfo.setType(type);
			oldInfo.setBankId(bankId);
			oldInfo.setChannel(channel);
			oldInfo.setCurrencyType(currencyType);
			oldInfo.setCstNo(cstNo);
			oldInfo.setAccNo(accNo);
			CbLimitAccProcessor.loadAccLimit(connection, oldInfo);
			String template = oldInfo.getTemplate();
			
			if (!"0".equals(template)) {  //账户存在模板
				LimitTemplateRecord tInfo = new LimitTemplateRecord();
				tInfo.setBankId(bankId);
				tInfo.setTemplateNo(template);
				// The template's limits replace both available values; if both come back empty,
				// the branch fallback below still runs.
				CstLimitDao.loadTemplate(connection, tInfo);  //查询模板限额
				avaiSingleLimit = tInfo.getSingleLimit();
				avaiDaySumLimit = tInfo.getDaySumLimit();
			}
		}
		
		// Every type other than "20" always takes this path, since nothing above sets the
		// available values for it.
		if ("".equals(avaiSingleLimit) && "".equals(avaiDaySumLimit)) {  //未取得模板限额时取开户支行限额
			String parentId = queryOpenNode(connection, bankId, accNo);
			SpecialLimitRecord pInfo = new SpecialLimitRecord();
			pInfo.setType(type);
			pInfo.setRank("2");
			pInfo.setBankId(bankId);
			pInfo.setBranchId(parentId);
			pInfo.setChannel(channel);
			pInfo.setScope("CB");
			pInfo.setCurrencyType(currencyType);
			// loadLimit fills pInfo with the branch's normal limits, its special limits and their
			// status flags.
			ImLimitBranchProcessor.loadLimit(connection, pInfo);
			
			//单笔：由支行的单笔限额和支行的临时限额得出可用限额
			String singleLimit = pInfo.getSingleLimit();
			String singleLimitStt = pInfo.getSingleLimitStt();
			// The rule that combines the normal limit with the special limit and its status lives
			// in ImLimitBranchProcessor.pickEffectiveLimit.
			avaiSingleLimit = ImLimitBranchProcessor.pickEffectiveLimit(singleLimit, pInfo.getSpeSingleLimit(), pInfo.getSpeSingleLimitStt());
			
			//日累：由支行的日累限额和支行的临时限额得出可用限额
			String daySumLimit = pInfo.getDaySumLimit();
			String daySumLimitStt = pInfo.getDaySumLimitStt();
			avaiDaySumLimit = ImLimitBranchProcessor.pickEffectiveLimit(daySumLimit, pInfo.getSpeDaySumLimit(), pInfo.getSpeDaySumLimitStt());
		}
		
		//单笔限额
		if (info.getSingleLimitStt().equals("0")) {  //永久
			info.setSingleLimit(avaiSingleLimit);
		}
		else {  //临时
			BigDecimal newLimit = new BigDecimal(info.getSingleLimit());
			BigDecimal avaiLimit = new BigDecimal(avaiSingleLimit);
			if (newLimit.compareTo(avaiLimit) > 0) {  //超出可用限额
				throw new TranFailException("");
			}
		}
		
		//日累限额
		if (info.getDaySumLimitStt().equals("0")) {  //永久
			info.setDaySumLimit(avaiDaySumLimit);
		}
		else {  //临时
			BigDecimal newLimit = new BigDecimal(info.getDaySumLimit());
			BigDecimal avaiLimit = new BigDecimal(avaiDaySumLimit);
			if (newLimit.compareTo(avaiLimit) > 0) {  //超出可用限额
				throw new TranFailException("");
			}
		}
		
		CstLimitDao limitInfo = info;
		Connection updateConnection = connection;
		
		// Bind order is the four SET values followed by the six key fields; LIA_TEMPLATE is left
		// unchanged.
		List<String> list = new ArrayList<String>();
		list.add(limitInfo.getSingleLimit());
		list.add(limitInfo.getSingleLimitStt());
		list.add(limitInfo.getDaySumLimit());
		list.add(limitInfo.getDaySumLimitStt());
		list.add(limitInfo.getType());
		list.add(limitInfo.getBankId());
		list.add(limitInfo.getChannel());
		list.add(limitInfo.getCurrencyType());
		list.add(limitInfo.getCstNo());
		list.add(limitInfo.getAccNo());
		
		LifeDBAccess.executeSQLUpdate(updateConnection,
				"UPDATE CB_LIMIT_ACC SET"
						+ " LIA_SINGLEMAX = ?, LIA_SINGLEMAX_STT = ?, LIA_DAYMAX = ?, LIA_DAYMAX_STT = ?"
						+ " WHERE LIA_TYPE = ? AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ? AND LIA_ACCNO = ?",
				list);
	}

	/***
	 * 同步支行限额到CB账户
	 * 
	 * @param connection
	 *            数据库连接
	 * @param bankId
	 *            银行代码
	 * @param cstNo
	 *            客户号
	 * @param accNo
	 *            账号
	 * @throws TranFailException
	 */
	public static void syncBranchLimits(Connection connection, String bankId, String cstNo, String accNo) throws TranFailException {
		// Finds the branch where the account was opened; its CB limit records are the source of
		// the new account rows.
		String parentId = queryOpenNode(connection, bankId, accNo);
		List<String> limitsInputList = new ArrayList<String>();
		limitsInputList.add(bankId);
		limitsInputList.add(parentId);
		// Each returned row gives the type, channel and currency plus the normal and special
		// limits with their statuses, 11 columns read by index 0 to 10 below.
		List<List<String>> limitsResultList = LifeDBAccess
				.queryMultipleResult(
						connection,
						"SELECT ILB_TYPE, ILB_CHANNEL, ILB_CRYTYPE, "
								+ "ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, "
								+ "ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT " + "FROM IM_LIMIT_BRANCH "
								+ "WHERE ILB_BANKID = ? AND ILB_BRANCH = ? AND ILB_RANK = '2' AND ILB_SCOPE = 'CB'",
						limitsInputList, 11);
		// One object is reused across loop passes. Each pass resets the template, type, channel,
		// currency and both limits before the insert, so no value carries over from the previous
		// row.
		CstLimitDao newInfo = new CstLimitDao();
		newInfo.setBankId(bankId);
		newInfo.setCstNo(cstNo);
		newInfo.setAccNo(accNo);
		newInfo.setTemplate("0");
		for (int i = 0; i < limitsResultList.size(); i++) {
			List<String> record = limitsResultList.get(i);
			String type = record.get(0);
			String channel = record.get(1);
			String currencyType = record.get(2);
			String singleLimit = record.get(3);
			String singleLimitStt = record.get(4);
			String speSingleLimit = record.get(5);
			String speSingleLimitStt = record.get(6);
			String daySumLimit = record.get(7);
			String daySumLimitStt = record.get(8);
			String speDaySumLimit = record.get(9);
			String speDaySumLimitStt = record.get(10);

			// The available limits start from the branch's normal and special values; for type
			// "20" a customer template may replace them below.
			String avaiSingleLimit = ImLimitBranchProcessor.pickAvailableLimit(singleLimit, speSingleLimit, speSingleLimitStt);
			String avaiDaySumLimit = ImLimitBranchProcessor.pickAvailableLimit(daySumLimit, speDaySumLimit, speDaySumLimitStt);

			// For type "20" the customer's own limit row (type "00") is read; a customer template
			// other than "0" supplies both limits and is stored on the new account row.
			if ("20".equals(type)) {
				newInfo.setTemplate("0");
				// 查询客户限额
				TemplateLimitRecord cstInfo = new TemplateLimitRecord();
				cstInfo.setType("00");
				cstInfo.setBankId(bankId);
				cstInfo.setChannel(channel);
				cstInfo.setCurrencyType(currencyType);
				cstInfo.setCstNo(cstNo);

				CbLimitCstProcessor.loadCstLimit(connection, cstInfo);
				String cstTemplate = cstInfo.getTemplate();
				if (!"0".equals(cstTemplate)) { // 客户存在模板
					newInfo.setTemplate(cstTemplate);
					LimitTemplateRecord tInfo = new LimitTemplateRecord();
					tInfo.setBankId(bankId);
					tInfo.setTemplateNo(cstTemplate);
					CstLimitDao.loadTemplate(connection, tInfo); // 查询客户限额模板
					avaiSingleLimit = tInfo.getSingleLimit();
					avaiDaySumLimit = tInfo.getDaySumLimit();
				}
			} else {
				newInfo.setTemplate("0");
			}

			newInfo.setType(type);
			newInfo.setChannel(channel);
			newInfo.setCurrencyType(currencyType);
			newInfo.setSingleLimit(avaiSingleLimit);
			newInfo.setDaySumLimit(avaiDaySumLimit);

			CstLimitDao limitInfo = newInfo;
			Connection insertConnection = connection;
			
			// Bind order follows the INSERT columns except the two status columns, which are the
			// literal '0'. Seeded rows are therefore permanent, and applyBranchLimit's
			// permanent-status updates will later overwrite them.
			List<String> list = new ArrayList<String>();
			list.add(limitInfo.getType());
			list.add(limitInfo.getBankId());
			list.add(limitInfo.getChannel());
			list.add(limitInfo.getCurrencyType());
			list.add(limitInfo.getCstNo());
			list.add(limitInfo.getAccNo());
			list.add(limitInfo.getSingleLimit());
			list.add(limitInfo.getDaySumLimit());
			list.add(limitInfo.getTemplate());
			
			LifeDBAccess.executeSQLUpdate(insertConnection,
					"INSERT INTO CB_LIMIT_ACC ("
							+ "LIA_TYPE, LIA_BANKID, LIA_CHANNEL, LIA_CRYTYPE, LIA_CSTNO, LIA_ACCNO, "
							+ "LIA_SINGLEMAX, LIA_SINGLEMAX_STT, LIA_DAYMAX, LIA_DAYMAX_STT, LIA_TEMPLATE) "
							+ "VALUES "
							+ "(?, ?, ?, ?, ?, ?, ?, '0', ?, '0', ?)",
					list);
		}
	}
	
	/**
	 * 同步支行新的有效限额到该支行开户账户的限额
	 * 
	 * @param connection
	 *            数据库连接
	 * @param info
	 *            支行限额信息
	 * @param avaiSingleLimit
	 *            新的有效单笔限额
	 * @param avaiDaySumLimit
	 *            新的有效日累限额
	 * @throws TranFailException
	 */
	public static void applyBranchLimit(Connection connection, SpecialLimitRecord info, String avaiSingleLimit, String avaiDaySumLimit) throws TranFailException {
		// Four updates follow, each limited to rows with this type, bank, channel and currency,
		// with template '0', whose account was opened at branchId according to CB_ACC_INF.
		String type = info.getType();
		String bankId = info.getBankId();
		String channel = info.getChannel();
		String currenyType = info.getCurrencyType();
		String branchId = info.getBranchId();
		
		// bankId is bound twice, first for LIA_BANKID and then for AIF_BANKID inside the EXISTS
		// subquery.
		List<String> inputList = new ArrayList<String>();
		inputList.add(avaiSingleLimit);
		inputList.add(type);
		inputList.add(bankId);
		inputList.add(channel);
		inputList.add(currenyType);
		inputList.add(bankId);
		inputList.add(branchId);
		
		// Permanent single limits are set to the new available value whatever their current
		// amount.
		LifeDBAccess.executeSQLUpdate(connection,
						"UPDATE CB_LIMIT_ACC "
								+ "SET LIA_SINGLEMAX = ? "
								+ "WHERE LIA_TYPE = ? "
								+ "AND LIA_BANKID = ? "
								+ "AND LIA_CHANNEL = ? "
								+ "AND LIA_CRYTYPE = ? "
								+ "AND LIA_TEMPLATE = '0' "
								+ "AND LIA_SINGLEMAX_STT = '0' "  //客户永久单笔限额
								+ "AND EXISTS (SELECT 1 FROM CB_ACC_INF WHERE AIF_BANKID = ? AND AIF_CSTNO = LIA_CSTNO AND AIF_ACCNO = LIA_ACCNO AND AIF_OPENNODE = ?)",
								inputList);
		
		// Temporary single limits are only lowered, never raised: with a new value of 3000, a
		// temporary 5000 becomes 3000 and a temporary 2000 stays. avaiSingleLimit is bound twice,
		// for SET and for the comparison.
		inputList = new ArrayList<String>();
		inputList.add(avaiSingleLimit);
		inputList.add(type);
		inputList.add(bankId);
		inputList.add(channel);
		inputList.add(currenyType);
		inputList.add(avaiSingleLimit);
		inputList.add(bankId);
		inputList.add(branchId);

		LifeDBAccess.executeSQLUpdate(connection,
				"UPDATE CB_LIMIT_ACC "
						+ "SET LIA_SINGLEMAX = ? "
						+ "WHERE LIA_TYPE = ? "
						+ "AND LIA_BANKID = ? "
						+ "AND LIA_CHANNEL = ? "
						+ "AND LIA_CRYTYPE = ? "
						+ "AND LIA_TEMPLATE = '0' "
						+ "AND LIA_SINGLEMAX_STT = '1' "  //客户临时单笔限额
						+ "AND LIA_SINGLEMAX > ? "
						+ "AND EXISTS (SELECT 1 FROM CB_ACC_INF WHERE AIF_BANKID = ? AND AIF_CSTNO = LIA_CSTNO AND AIF_ACCNO = LIA_ACCNO AND AIF_OPENNODE = ?)",
						inputList);
		
		// Permanent daily limits are overwritten unconditionally, as for the single limit.
		inputList = new ArrayList<String>();
		inputList.add(avaiDaySumLimit);
		inputList.add(type);
		inputList.add(bankId);
		inputList.add(channel);
		inputList.add(currenyType);
		inputList.add(bankId);
		inputList.add(branchId);

		LifeDBAccess.executeSQLUpdate(connection,
				"UPDATE CB_LIMIT_ACC "
						+ "SET LIA_DAYMAX = ? "
						+ "WHERE LIA_TYPE = ? "
						+ "AND LIA_BANKID = ? "
						+ "AND LIA_CHANNEL = ? "
						+ "AND LIA_CRYTYPE = ? "
						+ "AND LIA_TEMPLATE = '0' "
						+ "AND LIA_DAYMAX_STT = '0' "  //客户永久日累限额
						+ "AND EXISTS (SELECT 1 FROM CB_ACC_INF WHERE AIF_BANKID = ? AND AIF_CSTNO = LIA_CSTNO AND AIF_ACCNO = LIA_ACCNO AND AIF_OPENNODE = ?)",
						inputList);
		
		// Temporary daily limits above the new value are lowered to it. The four updates touch
		// rows picked by different status values and none changes a status, so their order does
		// not affect the result.
		inputList = new ArrayList<String>();
		inputList.add(avaiDaySumLimit);
		inputList.add(type);
		inputList.add(bankId);
		inputList.add(channel);
		inputList.add(currenyType);
		inputList.add(avaiDaySumLimit);
		inputList.add(bankId);
		inputList.add(branchId);

		LifeDBAccess.executeSQLUpdate(connection,
				"UPDATE CB_LIMIT_ACC "
						+ "SET LIA_DAYMAX = ? "
						+ "WHERE LIA_TYPE = ? "
						+ "AND LIA_BANKID = ? "
						+ "AND LIA_CHANNEL = ? "
						+ "AND LIA_CRYTYPE = ? "
						+ "AND LIA_TEMPLATE = '0' "
						+ "AND LIA_DAYMAX_STT = '1' "  //客户临时日累限额
						+ "AND LIA_DAYMAX > ? "
						+ "AND EXISTS (SELECT 1 FROM CB_ACC_INF WHERE AIF_BANKID = ? AND AIF_CSTNO = LIA_CSTNO AND AIF_ACCNO = LIA_ACCNO AND AIF_OPENNODE = ?)",
						inputList);
	}

	/**
	 * 根据客户帐号查询开户支行
	 * 
	 * @param connection
	 *            数据库连接
	 * @param bankId
	 *            银行代码
	 * @param accNo
	 *            账号
	 * @return 开户支行（openNode）
	 * @throws TranFailException
	 */
	private static String queryOpenNode(Connection connection, String bankId, String accNo) throws TranFailException {
		// Only the bank and account number select the CB_ACC_INF row; the customer number plays no
		// part.
		List<String> parentInputList = new ArrayList<String>();
		parentInputList.add(bankId);
		parentInputList.add(accNo);
		List<String> list = LifeDBAccess.querySingleResult(connection, "SELECT AIF_OPENNODE FROM CB_ACC_INF WHERE AIF_BANKID = ? AND AIF_ACCNO = ?",
				parentInputList, 1);
		// Returns the single selected column, the opening branch used as the branch key in
		// IM_LIMIT_BRANCH.
		return list.get(0);
	}
	
	/**
	 * A manual entry point that opens an Oracle JDBC connection, runs syncBranchLimits for one
	 * fixed account, prints any exception and closes the connection.
	 */
	public static void main(String[] args) {
		Connection connection = null;
		try {
			// Loads the Oracle driver class explicitly so that DriverManager can resolve the thin
			// URL.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = "jdbc:oracle:thin:@203.0.113.45:1521:orcl";
			String userName = "dbuser";
			String password = "PASSWORD_PLACEHOLDER";
			connection = DriverManager.getConnection(url, userName, password);
			syncBranchLimits(connection, "444444", "44444444", "0000444444440001");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// connection stays null if the driver load or getConnection failed, so close is only
			// attempted on a connection that was actually opened.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
