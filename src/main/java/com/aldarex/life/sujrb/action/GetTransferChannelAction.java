/*
 * Answers fee and routing questions for a transfer: whether a receiving account or a city
 * qualifies for reduced charges, whether payer and payee are in the same city, and whether an
 * amount exceeds the large or cross-region threshold. execute does no work and returns "0"; the
 * decisions are in the public helpers. getAreaType reads the payer branch and receiving bank
 * number from the Context under the names set through setPayAccountOpenNodeField and
 * setUnionBankNoField, so those must be set first. Each database helper opens its own LifeDBAccess
 * connection and releases it in finally.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 * 转账渠道相关的判断：优惠收费账户、优惠收费城市、同城异地标识、大额及异地金额。
 * </pre>
 */
public class GetTransferChannelAction extends LifeJDBCAction {              
	/**
	 * Each *Field member holds the name of a Context data element, not the value; only
	 * payAccountOpenNodeField and unionBankNoField are read in this class.
	 */
	private String transferTypeField;
	private String payAmountField ;
	private String tranferChannelField;
	private String feeBusiCodeField;
	private String payAccountOpenNodeField ; //付款账号开户网点
	private String urgentTypeField;          //是否加急
	private String areaTypeField;            //同城标识
	private String unionBankNoField;         //收款行行号
	/**
	 * This is the default threshold. isAmountUnion falls back to it when the parameter lookup fails.
	 */
	private static String union_min = "50000"; //异地转账金额标志
	//查询付款行所在的区域标识,同城标识
	private final String QUERY_PAY_AREA_TYPE="SELECT IBB_CITYCODE,IBB_INNER_FLAG FROM IM_BRANCH_BELONG WHERE IBB_SUBBRANCHID=? AND IBB_INNER_SCOPE IN ('0','2')";	    
	//查询联行号的地区标识:
	private static final String QUERY_UNION_AREA = "SELECT PBN_CITYCODE FROM PUB_PMSBANKNO WHERE PBN_BANKNO=?";
	//查询收款行所在的区域标识,同城标识
	private final String QUERY_REC_AREA_TYPE="SELECT IBB_CITYCODE,IBB_INNER_FLAG FROM IM_BRANCH_BELONG WHERE IBB_SUBBRANCHID=? AND IBB_INNER_SCOPE IN ('0','2')";	    
	//查询收款账户是否为优惠账户（通过表PB_FREECHARGEFEE_ACCOUNT）
	private final String QUERY_FREE_ACCOUNT="SELECT COUNT(1) FROM PB_FREECHARGEFEE_ACCOUNT WHERE PFA_RECACCOUNT=?";      
	//查询联行号所在区域是否为减收城市(跨行)
	private final String QUERY_FREEOUT_CITY="SELECT COUNT(1) FROM PUB_PMSBANKNO,PB_FREECHARGEFEE_CITY WHERE PBN_BANKNO=? AND PBN_CITYCODE=PFC_CITY";       
	//查询网点所在区域是否为减收城市(行内)                                                                                                                                                       
	private final String QUERY_FREEINNER_CITY = "SELECT COUNT(1) FROM IM_BRANCH_BELONG,PB_FREECHARGEFEE_CITY WHERE IBB_SUBBRANCHID=? AND IBB_CITYCODE=PFC_CITY";  
	
	//直接返回结果代码。
	public String execute(Context context) throws GENEException {

		// Returns the success code without touching the Context.
		return "0";
	}	
	

	/**
	 * 查询收款账号是否为优惠免费账户
	 * 
	 * @param recAccount
	 *            收款账号
	 * @return boolean true:为优惠免费账户 false:非优惠免费账户
	 */
	public boolean getFreeAccount(String recAccount) {
		// Declared null outside try so the finally block can reach whatever was opened before a
		// failure.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		String recorde = null;
		try {
			conn = LifeDBAccess.getConnection();
			pstmt = conn.prepareStatement(QUERY_FREE_ACCOUNT);
			pstmt.setString(1, recAccount);
			rs = pstmt.executeQuery();
			// COUNT(1) yields one row; any count other than "0" (for example "2") means the
			// account is listed as preferential.
			if (rs.next()) {
				recorde = rs.getString(1);
				if(!"0".equals(recorde))
					return true;
			}
		} catch (TranFailException e) {
			Trace.logWarn("LifeAction", "JDBC query exception", e);
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Also runs after the early returns inside try; a release failure is only logged and
			// does not change the result.
			LifeDBAccess.cleanResources(pstmt, rs);
			try {
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				Trace.logWarn("LifeAction", "JDBC release exception", e);
			}
		}
		return false;
	}

	/**
	 * 查询机构所在城市是否为优惠收费城市
	 * @param bankId 网点号（行内）或联行号（跨行）
	 * @param freeWayFlag "INNER"表示行内，其他表示跨行
	 * @return boolean
	 */
	public boolean getFreeCity(String bankId ,String freeWayFlag) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		String recorde = null;
		try {
			conn = LifeDBAccess.getConnection();
			// Only the exact string "INNER" selects the branch-table query with bankId as a
			// sub-branch id; any other value, null included, treats bankId as a bank number in
			// PUB_PMSBANKNO.
			if("INNER".equals(freeWayFlag)){
				pstmt = conn.prepareStatement(QUERY_FREEINNER_CITY);
			}else{
				pstmt = conn.prepareStatement(QUERY_FREEOUT_CITY);
			}
			pstmt.setString(1, bankId);
			rs = pstmt.executeQuery();
			// Same rule as getFreeAccount: a non-zero count means the city is in
			// PB_FREECHARGEFEE_CITY.
			if (rs.next()) {
				recorde = rs.getString(1);
				if(!"0".equals(recorde))
				return true;
			}
		} catch (TranFailException e) {
			Trace.logWarn("LifeAction", "JDBC query exception", e);
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			LifeDBAccess.cleanResources(pstmt, rs);
			try {
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				Trace.logWarn("LifeAction", "JDBC release exception", e);
			}
		}
		return false;
	}
		
	/**
	 * Returns "TC" for same city, "YD" for different region, or "" when transferType is not "0",
	 * "5" or "1", or when a payer city code is empty. Lookup errors are thrown, not swallowed.
	 */
	public String getAreaType(Context context,String transferType) throws GENEException,SQLException{
		String AreaType = "";//同城标识
		// Types "0" and "5" compare IBB_INNER_FLAG values of the payer branch and of the receiving
		// bank number looked up as a sub-branch; with either list empty the result stays "YD".
		if( "0".equals(transferType) || "5".equals(transferType)){
			AreaType = "YD";
			List<String> payAreaTypeAry = getPayAreaType(context);
			List<String> recAreaTypeAry = getRecAreaType(context);
			List<String> payFlag = new ArrayList<String>();
			List<String> recFlag = new ArrayList<String>();
			if(payAreaTypeAry!=null && recAreaTypeAry!=null){
				payFlag = payAreaTypeAry;
				recFlag = recAreaTypeAry;
				// Any equal pair decides "TC"; the inner break leaves the receiver loop and the
				// check below leaves the payer loop. Example: payer [A,B], receiver [C,B] gives
				// "YD" for A, then B matches B, result "TC".
				for( int i =0 ;i< payFlag.size();i++){
					String payArea = payFlag.get(i);
					for( int j =0 ;j<recFlag.size();j++){
						String recArea = recFlag.get(j);
						if( payArea.equals(recArea)){
							//TC表示同城
							AreaType = "TC";
							break;
						}else{
							//YD表示异地
							AreaType = "YD";
						}
					}	
					if("TC".equals(AreaType))
						break;
				}
			}
		}else if ("1".equals(transferType)){
			// Type "1" compares the payer's city codes with the receiving bank's city from
			// PUB_PMSBANKNO, which is "" when the bank number is not found.
			AreaType = "YD";
			List<String> payCityCodeAry=getPayCityType(context);
			String recCityCode = getUnionAreaType(context);
			if(payCityCodeAry != null){
				for( int i =0 ;i< payCityCodeAry.size();i++){
					String payAreaType = payCityCodeAry.get(i);
					// Checked before equality, so an empty payer code yields "" even when the
					// receiver code is also "".
					if("".equals(payAreaType)){
						//空表示没有维护此机构
						AreaType = "";
						break;
					}
					if(payAreaType.equals(recCityCode)){
						AreaType = "TC";
						break;
					}
				}				
			}				
		}		
		return AreaType;
	}	
	
		
	
	/**
	 * 查询付款行的同城标识
	 * @param context
	 * @return
	 * @throws GENEException
	 * @throws SQLException
	 */
	private List<String> getPayAreaType(Context context) throws GENEException, SQLException {
		// Keeps column 2, IBB_INNER_FLAG, of every row for the payer's opening branch with scope
		// '0' or '2'; no rows gives an empty list.
		List<String> cityFlagAry = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Context lookup errors and database errors are logged and rethrown unchanged to
			// getAreaType.
			String pay_accountOpenNode = (String)context.getDataValue(payAccountOpenNodeField);
			conn = LifeDBAccess.getConnection();
			pstmt = conn.prepareStatement(QUERY_PAY_AREA_TYPE);			
			pstmt.setString(1, pay_accountOpenNode);
			rs = pstmt.executeQuery();
			int i = 0;
			while (rs.next()) {
				String cityFlag = rs.getString(2);	                  //付款行的同城标识
				// Index i always equals the current size, so this appends in row order.
				cityFlagAry.add(i,cityFlag);
				i++;
			}
		} catch (ObjectNotFoundException e) {
			Trace.logWarn("LifeAction", "data define not found datdDict", e);
			throw e;
		} catch (InvalidArgumentException e) {
			Trace.logWarn("LifeAction", "data define invalid argument datdDict", e);
			throw e;
		} catch (SQLException e) {
			Trace.logWarn("LifeAction", "JDBC query exception", e);
			throw e;
		} catch (TranFailException e) {
			Trace.logWarn("LifeAction", "获取付款账户的同城标识异常", e);
			throw e;
		}finally {
			LifeDBAccess.cleanResources(pstmt, rs);
			LifeDBAccess.releaseConnection(conn);
		}
		return cityFlagAry;
	}
	
	/**
	 * 查询付款行所在的城市代码
	 * @param context
	 * @return
	 * @throws GENEException
	 * @throws SQLException
	 */
	private List<String> getPayCityType(Context context) throws GENEException, SQLException {
		// Same query as getPayAreaType but keeps column 1, IBB_CITYCODE.
		List<String> cityCodeAry = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String pay_accountOpenNode = (String)context.getDataValue(payAccountOpenNodeField);
			conn = LifeDBAccess.getConnection();
			pstmt = conn.prepareStatement(QUERY_PAY_AREA_TYPE);			
			pstmt.setString(1, pay_accountOpenNode);
			rs = pstmt.executeQuery();
			int i = 0;
			while (rs.next()) {
				String cityCode = rs.getString(1);	                  //付款行所在的城市代码
				cityCodeAry.add(i,cityCode);
				i++;
			}
		} catch (ObjectNotFoundException e) {
			Trace.logWarn("LifeAction", "data define not found datdDict", e);
			throw e;
		} catch (InvalidArgumentException e) {
			Trace.logWarn("LifeAction", "data define invalid argument datdDict", e);
			throw e;
		} catch (SQLException e) {
			Trace.logWarn("LifeAction", "JDBC query exception", e);
			throw e;
		} catch (TranFailException e) {
			Trace.logWarn("LifeAction", "获取付款账户的同城标识", e);
			throw e;
		}finally {
			LifeDBAccess.cleanResources(pstmt, rs);
			LifeDBAccess.releaseConnection(conn);
		}
		return cityCodeAry;
	}
	
	/**
	 * 查询收款行的同城标识
	 * @param context
	 * @return
	 * @throws GENEException
	 * @throws SQLException
	 */
	private List<String> getRecAreaType(Context context) throws GENEException, SQLException {
		// Uses the value under unionBankNoField as an IBB_SUBBRANCHID and collects column 2 of
		// each row.
		List<String> cityFlagAry = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String unionBankNo = (String)context.getDataValue(unionBankNoField);
			conn = LifeDBAccess.getConnection();
			pstmt = conn.prepareStatement(QUERY_REC_AREA_TYPE);			
			pstmt.setString(1, unionBankNo);
			rs = pstmt.executeQuery();
			int i = 0;
			while (rs.next()) {
				String cityFlag = rs.getString(2);	         //收款行的同城标识
				cityFlagAry.add(i,cityFlag);
				i++;
			}
		} catch (ObjectNotFoundException e) {
			Trace.logWarn("LifeAction", "data define not found datdDict", e);
			throw e;
		} catch (InvalidArgumentException e) {
			Trace.logWarn("LifeAction", "data define invalid argument datdDict", e);
			throw e;
		} catch (SQLException e) {
			Trace.logWarn("LifeAction", "JDBC query exception", e);
			throw e;
		} catch (TranFailException e) {
			Trace.logWarn("LifeAction", " 行内转账获取收款账户的同城标识失败", e);
			throw e;
		}finally {
			LifeDBAccess.cleanResources(pstmt, rs);
			LifeDBAccess.releaseConnection(conn);
		}
		return cityFlagAry;
	}
	
	/**
	 * 跨行转账获取收款行的城市代码
	 * @param context
	 * @return
	 * @throws GENEException
	 */
	private String getUnionAreaType(Context context) throws GENEException {
		// The bank number is the only bound parameter; the first element of the returned list
		// becomes the city code, and an empty list leaves "".
		List list;
		String unionCityCode="";
		Connection conn = null;
		try {
			String unionBankNo = (String)context.getDataValue(unionBankNoField);
			LinkedList<String> inList = new LinkedList<String>();
			inList.add(unionBankNo);
			conn = LifeDBAccess.getConnection();
			list = LifeDBAccess.querySingleResult(conn,QUERY_UNION_AREA,inList,1); 
			if (list.size()>0) {
				unionCityCode = (String)list.get(0);
			}
		} catch (ObjectNotFoundException e) {
			Trace.logWarn("LifeAction", "data define not found datdDict", e);
			throw e;
		} catch (InvalidArgumentException e) {
			Trace.logWarn("LifeAction", "data define invalid argument datdDict", e);
			throw e;
		} catch (TranFailException e) {
			Trace.logWarn("LifeAction", "跨行转账获取收款账户的同城标识 失败", e);
			throw e;
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
		return unionCityCode;
	}
	/**
	 * 判断转账金额是否为大额（不超过大额参数的不属于大额，参数缺省为50000）
	 * @param payAmount 转账金额
	 * @return 是否为大额
	 * @throws TranFailException
	 */
	public boolean isAmountBig(String payAmount) throws TranFailException {
		// The default stays "50000" when reading PUB_GAYAL_MIN fails, since the failure is only
		// logged.
		boolean isAmountBig = false;
		String singleMax = "50000";
		try {
			singleMax = LifeStandard.getRuntimeParam("PUB_GAYAL_MIN");
		} catch (TranFailException e) {
			Trace.logWarning("LifeJDBC", "获取大额参数异常", e);
		}
		// A non-numeric payAmount throws NumberFormatException here, uncaught.
		BigDecimal bpayAmount = new BigDecimal(payAmount);
		BigDecimal bMaxAmount = new BigDecimal(singleMax);
		// Strictly greater: against 50000, "50000.00" compares equal and is not big, while
		// "50000.01" is.
		if(bpayAmount.compareTo(bMaxAmount)>0){                          //判断是否为大额
			isAmountBig = true;
		}
		return isAmountBig;
	}
	/**
	 * 判断转账金额是否超过异地转账金额（参数缺省为50000）
	 * @param payAmount 转账金额
	 * @return 是否超过异地转账金额
	 * @throws TranFailException
	 */
	public boolean isAmountUnion(String payAmount) throws TranFailException {
		boolean isAmountUnion = false;
		String unionMin;
		try {
			// The threshold is held in a local, so concurrent calls do not share it. On
			// failure it is set to 50000.
			unionMin = LifeStandard.getRuntimeParam("PUB_UNION_MIN");
		} catch (TranFailException e) {
			Trace.logWarning("LifeJDBC", "获取大额参数异常", e);
			unionMin = union_min;             //缺省金额
		}
		BigDecimal bpayAmount = new BigDecimal(payAmount);
		// Any fraction of a cent rounds upward: "50000.001" becomes 50000.01, which exceeds a
		// 50000 threshold.
		bpayAmount = bpayAmount.setScale(2,BigDecimal.ROUND_UP);         //设置精度，取2位小数点，多余位向上进位
		BigDecimal bMaxAmount = new BigDecimal(unionMin);
		if(bpayAmount.compareTo(bMaxAmount)>0){                          //判断是否超过异地转账金额
			isAmountUnion = true;
		}
		return isAmountUnion;
	}
	
	/**
	 * Plain accessors; areaTypeField and urgentTypeField have setters only.
	 */
	public String getTransferTypeField() {
		return transferTypeField;
	}
	public void setTransferTypeField(String transferTypeField) {
		this.transferTypeField = transferTypeField;
	}
	public String getPayAmountField() {
		return payAmountField;
	}
	public void setPayAmountField(String payAmountField) {
		this.payAmountField = payAmountField;
	}
	public String getTranferChannelField() {
		return tranferChannelField;
	}
	public void setTranferChannelField(String tranferChannelField) {
		this.tranferChannelField = tranferChannelField;
	}
	public String getFeeBusiCodeField() {
		return feeBusiCodeField;
	}
	public void setFeeBusiCodeField(String feeBusiCodeField) {
		this.feeBusiCodeField = feeBusiCodeField;
	}
	public void setAreaTypeField(String areaTypeField) {
		this.areaTypeField = areaTypeField;
	}
	public void setUrgentTypeField(String urgentTypeField) {
		this.urgentTypeField = urgentTypeField;
	}
	public void setUnionBankNoField(String unionBankNoField) {
		this.unionBankNoField = unionBankNoField;
	}
	public void setPayAccountOpenNodeField(String payAccountOpenNodeField) {
		this.payAccountOpenNodeField = payAccountOpenNodeField;
	}

	
}
