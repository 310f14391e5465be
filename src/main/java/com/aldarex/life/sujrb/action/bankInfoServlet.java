/*
 * Serves loan reports over HTTP to callers that present a DES-encrypted AuthID header. The header
 * must decrypt to text that starts with the configured app ID. The trailing part of the request
 * path picks one of three SQL queries, which runs over a minute-precision time range. The rows are
 * returned as JSON together with a code and message. The whole reply body is DES-encrypted with
 * the app secret, and a fresh AuthID goes back in the response header. Settings are reloaded from
 * a properties file at the start of every request.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.credit.util.DESutils;
import com.aldarex.life.util.PropertiesFile;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class bankInfoServlet extends HttpServlet{
	/**
	 * Selects loan applications whose FLA_OPTIME, formatted as a yyyyMMddHHmm string, lies between
	 * the two placeholders. The orgCode subquery matches the company either by name or by a
	 * non-empty organisation code, and guarantee type codes 1 to 4 become their Chinese labels.
	 */
	private static String queryLoanApplyInfoSql = "SELECT FLA_FLOWNO flaFlowNo," + 
			"(SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE  PCI_NAMECN = FCT_CORNAME UNION "
			+ "SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE PCI_ORGCODE = fct_orgcode AND fct_orgcode!='' "
			+ " AND fct_orgcode is not NULL ) orgCode,"
			
			+ "PCI_NAMECN corName,FCB_NAME financeName,USR_NAME userName,"
			+ "FLA_STARTDATA flaStartDate,FLA_ENDDATE flaEndDate,FLA_RECEIPTNO flaReceiptNo,FLA_BEGINRATE flaRate,"
			+ "FLA_APPLYLOANAMT flaAmt,FLA_APPLYLOANLIMITDATE flaLimit,"
			+ "CASE FLA_GUATYPE WHEN '1' THEN '抵押' WHEN '2' THEN '质押' WHEN '3' THEN '信用' WHEN '4' THEN '一般保证' ELSE '' END flaGuaType,FLA_DESC flaRemark "
			+ "FROM fsp_loan_apply LEFT JOIN fsp_cor_inf_szyq ON FCI_CORNO = CRE_CORNO LEFT JOIN fsp_cor_branch_szyq ON CRE_FINANCEID = FCB_FINANCEID "
			+ "LEFT JOIN fsp_user ON CRE_USERNO = usr_id WHERE DATE_FORMAT(FLA_OPTIME,'%Y%m%d%H%i') BETWEEN ? AND ?";

	/**
	 * Selects loans joined to their applications, filtered by LOA_OPTIME in the same
	 * minute-precision string form.
	 */
	private static String queryLoanInfoSql="SELECT LOA_FLOWNO loaFlowNo,FLA_FLOWNO flaFlowNo,"
			+ "(SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE  PCI_NAMECN = FCT_CORNAME UNION "
			+ "SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE PCI_ORGCODE = fct_orgcode AND fct_orgcode!='' "
			+ " AND fct_orgcode is not NULL ) orgCode,"
			
			+ "PCI_NAMECN corName,"
			+ "FCB_NAME financeName,USR_NAME userName,"
			+ "LOA_STARTDATE loaStartDate,LOA_ENDDATE loaEndDate,LOA_LIMITDATE loaLimit"
			+ " FROM fsp_loan  INNER JOIN fsp_loan_apply ON LOA_FLAFLOWNO = FLA_FLOWNO "
			+ "LEFT JOIN fsp_cor_inf_szyq ON FCI_CORNO = LOA_CORNO LEFT JOIN fsp_cor_branch_szyq ON LOA_FINANCEID = FCB_FINANCEID "
			+ "LEFT JOIN fsp_user ON LOA_USERNO = usr_id WHERE DATE_FORMAT(LOA_OPTIME,'%Y%m%d%H%i') BETWEEN ? AND ?";
	
	/**
	 * Merges repayment rows and overdue rows with UNION. Each half fills the other half's amount
	 * columns with empty strings so the column lists line up, and the query has four placeholders,
	 * two per half.
	 */
	private static String queryRepayInfoSql = "SELECT LOA_FLOWNO loaFlowNo,"
			+ "(SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE  PCI_NAMECN = FCT_CORNAME UNION "
			+ "SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE PCI_ORGCODE = fct_orgcode AND fct_orgcode!='' "
			+ " AND fct_orgcode is not NULL ) orgCode,"
			+ "PCI_NAMECN corName,"
			+ "FCB_NAME financeName,USR_NAME userName,"
			+ "RL_AMT rlAmt,RL_DATE rlDate,RL_RAYNO rlNo,'' olAmt FROM fsp_repay_loan  INNER JOIN fsp_loan ON RL_LOAFLOWNO =  LOA_FLOWNO "
			+ "INNER JOIN fsp_loan_apply ON LOA_FLAFLOWNO = FLA_FLOWNO "
			+ "LEFT JOIN fsp_cor_inf_szyq ON FCI_CORNO = RL_CORNO LEFT JOIN fsp_cor_branch_szyq ON RL_FINANCEID = FCB_FINANCEID "
			+ "LEFT JOIN fsp_user ON RL_USERNO = usr_id WHERE DATE_FORMAT(RL_OPTIME,'%Y%m%d%H%i') BETWEEN ? AND ? "
			
			+ "UNION "
			
			+ "SELECT LOA_FLOWNO loaFlowNo,"
			+ "(SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE  PCI_NAMECN = FCT_CORNAME UNION "
			+ "SELECT FCT_SCORPCODE FROM fsp_cor_technology WHERE PCI_ORGCODE = fct_orgcode AND fct_orgcode!='' "
			+ " AND fct_orgcode is not NULL ) orgCode,"
			+ "PCI_NAMECN corName,"
			
			+ "FCB_NAME financeName,USR_NAME userName,"
			+ "'' rlAmt,'' rlDate,'' rlNo,OL_AMT olAmt FROM fsp_overdue_loan  INNER JOIN fsp_loan ON OL_LOAFLOWNO =  LOA_FLOWNO "
			+ "INNER JOIN fsp_loan_apply ON LOA_FLAFLOWNO = FLA_FLOWNO "
			+ "LEFT JOIN fsp_cor_inf_szyq ON FCI_CORNO = OL_CORNO LEFT JOIN fsp_cor_branch_szyq ON OL_FINANCEID = FCB_FINANCEID "
			+ "LEFT JOIN fsp_user ON OL_USERNO = usr_id WHERE DATE_FORMAT(OL_OPTIME,'%Y%m%d%H%i')  BETWEEN ? AND ?";
	
	/**
	 * Set at the start of each request from the properties file; profile selects which AppID and
	 * AppSecret keys are read.
	 */
	private String profile;
	private String appID;
	private String appSecret;
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(req, resp);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		resp.setContentType("application/json;charset=utf-8");
		resp.setCharacterEncoding("UTF-8");
		Properties bankDBSourceProperties = PropertiesFile.getProperties("/properties/getCorInfoInterfacePath.properties");
		this.profile = bankDBSourceProperties.getProperty("profile");
		this.appID = bankDBSourceProperties.getProperty(this.profile + "AppID");
		this.appSecret = bankDBSourceProperties.getProperty(this.profile + "AppSecret");
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		JSONObject resultObj = new JSONObject();
		
		String code = "0";
		String msg = "";
		try {
			String authIDReq = req.getHeader("AuthID");
			boolean isValidReq = false;
			try {
				// The header is decrypted with the app secret, and its first comma-separated part
				// must equal the app ID. Any exception here, including one from a missing header,
				// leaves the request unauthorised.
				String authIDContextReq = DESutils.decrypt(authIDReq, this.appSecret);
				if(this.appID.equals(authIDContextReq.split(",")[0])) {
					isValidReq = true;
				}
			} catch (Exception e) {
				
			}
			
			if(isValidReq) {
				String type = req.getPathInfo();
				String timerange = req.getParameter("timerange");
				// timerange is two yyyyMMddHHmm values joined by a hyphen, e.g.
				// 202010301123-202010311123 splits into 202010301123 and 202010311123.
				String startDate = timerange.split("-")[0];
				if(!isValidDate(startDate)) {
					msg = "开始时间格式有误";
					code = "1";
					// Returning here still runs the finally block, so the client receives the
					// error code and message.
					return;
				}
				String endDate = timerange.split("-")[1];
				if(!isValidDate(endDate)) {
					msg = "结束时间格式有误";
					code = "1";
					return;
				}
				
				connection = LifeDBAccess.getConnection();
				// The end of the path info chooses the report: loanApply, loan or repay.
				if (type.endsWith("loanApply")) {
					ps = connection.prepareStatement(queryLoanApplyInfoSql);
				} else if (type.endsWith("loan")) {
					ps = connection.prepareStatement(queryLoanInfoSql);
				} else if (type.endsWith("repay")) {
					//混装，要传4个值
					ps = connection.prepareStatement(queryRepayInfoSql);
					// The repay query repeats the range for its second half, so placeholders 3 and
					// 4 get the same dates as 1 and 2.
					ps.setString(3, startDate);
					ps.setString(4, endDate);
				}
				ps.setString(1, startDate);
				ps.setString(2, endDate);
				rs = ps.executeQuery();
				
				resultObj = convert(rs);
				
				// The reply carries a new AuthID in the same appID,timestamp form, with the
				// timestamp in Unix seconds.
				String timestamp = Long.toString(System.currentTimeMillis()/1000);
				String authSource = this.appID + ',' + timestamp;
				String authID = DESutils.encrypt(authSource, this.appSecret);
				resp.setHeader("AuthID", authID);
			
				code = "0";
				msg = "操作成功";
			} else {
				msg = "授权不通过";
				code = "1";
				return;
			}
			
		} catch (Exception e) {
			msg = "操作失败";
			code = "1";
			return;
		} finally {
			// Every outcome ends here, including authorisation and date errors. code and msg are
			// added to the result, which has data only after a successful query, and the JSON text
			// is encrypted with the app secret before it is written.
			LifeDBAccess.cleanResources(ps, rs);
			try { LifeDBAccess.releaseConnection(connection); } catch (Exception e) { }
			resultObj.put("code", code);
			resultObj.put("msg", msg);
			PrintWriter writer = resp.getWriter();
			writer.write(DESutils.encrypt(resultObj.toString(), this.appSecret));
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Parses the yyyyMMddHHmm pattern with lenient parsing off, so out-of-range fields such as
	 * month 13 or minute 60 are rejected instead of rolling over.
	 */
	public static boolean isValidDate(String dateText) {
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		formatter.setLenient(false);
		try {
			formatter.parse(dateText);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Builds {"data":[...]} with one object per row, keyed by column labels, which are the SQL
	 * aliases such as flaFlowNo. SQL NULL is written as an empty string.
	 */
	public JSONObject convert(ResultSet rs) throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		int columnCount = meta.getColumnCount();
		JSONObject returnObj = new JSONObject();
		JSONArray arr = new JSONArray();
		while (rs.next()) {
			JSONObject obj = new JSONObject();
			// 用列标签(SQL中的别名)取值和命名，列名是表中原列名
			for(int i = 1; i <= columnCount; i++) {
				String temp= "";
				if(rs.getString(meta.getColumnLabel(i))==null)
					temp = "";
				else
					temp=rs.getString(meta.getColumnLabel(i));
				if(temp==null||"".equals(temp)) {
					temp = "";
				}
				obj.put(meta.getColumnLabel(i), temp);
			}
			arr.add(obj);
		}
		returnObj.put("data", arr);
		System.out.println(returnObj);
		return returnObj;

	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(isValidDate("2020-10301123"));
		
	}
}
