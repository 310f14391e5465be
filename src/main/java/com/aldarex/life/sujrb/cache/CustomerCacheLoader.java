/*
 * Loads one customer's data for the cache from two JDBC queries keyed by customer number and bank
 * id: base profile fields from PB_CSTINF_PRO and the account list from PB_ACCINF. load merges both
 * into a single HashMap whose keys do not overlap. Queries go through the jdbcTemplate inherited
 * from JdbcCacheLoader, so init must have run first, as CacheService.initializeCache does. Two
 * more private builders turn customer business rights and credit card currencies into keyed
 * collections.
 */
package com.aldarex.life.sujrb.cache;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户信息加载器
 */
public class CustomerCacheLoader extends JdbcCacheLoader {

	public CustomerCacheLoader() {
		super();
	}

	@Override
	public Map<String, Object> load(String customerid,String bankid) {

		Map<String, Object> cstObject  = new HashMap();
		
		cstObject.putAll(getUserInfo(customerid,bankid));	
		cstObject.putAll(getAccountInfo(customerid,bankid));

		return cstObject;
	}

	/**
	 * 加载客户基本信息
	 * @param customerid
	 * @param bankid
	 * @return
	 */
	private Map<String, Object> getUserInfo(String customerid,String bankid) {
		
		Map<String, Object> m = new HashMap<String, Object>();
		
		Map<String, Object> rs = null;
		
		String querySql = "SELECT CIP_NAMECN,CIP_MOBILE,CIP_CTFTYPE,CIP_CTFNO,CIP_ACC_PROTECT,CIP_ADDRESS,"
			+ "CIP_CSTTYPE,CIP_NOTICE_FLAG,CIP_STYLE FROM PB_CSTINF_PRO WHERE CIP_CSTNO = ? AND CIP_BANKID=?";

		// Spring's queryForMap throws unless exactly one row matches, so an unknown customer makes
		// load fail and nothing is cached. Only the six keys below are filled; the other selected
		// columns are not copied.
		rs=jdbcTemplate.queryForMap(querySql,  new String[] {customerid,bankid});

		m.put("customerId",customerid);
		m.put("bankId",bankid);
		m.put("customerNameCN",rs.get("CIP_NAMECN"));
		m.put("mobileNo",rs.get("CIP_MOBILE"));
		m.put("certType",rs.get("CIP_CTFTYPE"));
		m.put("certNo",rs.get("CIP_CTFNO"));
		return m;
	}

	/**
	 * 加载客户账户信息
	 * @param customerid
	 * @param bankid
	 * @return
	 */
	private Map<String, Object> getAccountInfo(String customerid,String bankid) {
		IndexedCollection icoll = new IndexedCollection();
		icoll.setId("session_iAccountInfo");
		Map<String, Object> m = new HashMap();
		List<Map<String, Object>> li; 
		// ltrim(rtrim()) strips padding from the account number so accountNo holds the bare value.
		String querySql = "SELECT ltrim(rtrim(AIF_ACCNO)) AS ACCOUNTNO,AIF_ACCTYPE AS ACCTYPE,AIF_ALIAS AS ALIAS," +
				"AIF_STT AS ACCSTATE,AIF_SIGNFLAG AS SIGNFLAG,AIF_CRYTYPE AS CRYTYPE," +
				"AIF_OPENNODE AS OPENNODE,AIF_OPENBRANCH AS OPENBRANCH" +
				" FROM PB_ACCINF WHERE AIF_CSTNO = ? AND AIF_BANKID=?";
		// With no rows the empty collection is still stored under session_iAccountInfo, so readers
		// always find that key.
		li = jdbcTemplate.queryForList(querySql,
				new String[] {customerid,bankid});
		int len=li.size();
		for (int i=0;i<len;i++){
			KeyedCollection kcoll = new KeyedCollection();
			Map rs = li.get(i);
			kcoll.put("accountNo",rs.get("ACCOUNTNO"));
			kcoll.put("accountType",rs.get("ACCTYPE"));
			kcoll.put("accountAlias",rs.get("ALIAS"));
			kcoll.put("currencyType",rs.get("CRYTYPE"));
			// openBranch and accountOpenNode both take OPENNODE, while branchName takes
			// OPENBRANCH.
			kcoll.put("openBranch",rs.get("OPENNODE"));
			// the name GetCardBranchNoAction and GetSignOrCardNoAction read the open node under
			kcoll.put("accountOpenNode",rs.get("OPENNODE"));
			kcoll.put("branchName",rs.get("OPENBRANCH"));
			icoll.addDataElement(kcoll);	
		}
		m.put("session_iAccountInfo",icoll);
		return m;
	}
	
	/**
	 *cst 业务权限
	 * @param customerid
	 * @return
	 */
	private Map<String, Object> getCstBsnRight(String customerid) {
		// Queries by customer number only, without a bank id, ordered by trimmed account number;
		// each row becomes one KeyedCollection in session_iCstBsnRight.
		Map<String, Object> m = new HashMap();
		IndexedCollection icoll = new IndexedCollection();
		icoll.setId("session_iCstBsnRight");
		List<Map<String, Object>> li;
		
		String querySql = "SELECT ltrim(rtrim(PCR_ACCNO)) PCR_ACCNO , PCR_BSNTYPE, PCR_BSNNAME, PCR_STT FROM PB_CSTBSN_RIGHT " +
                          "WHERE PCR_CSTNO = ? order by PCR_ACCNO ";
		
		li = jdbcTemplate.queryForList(querySql, new Object[] { customerid });
		
		int len = li.size();

		for (int i = 0; i < len; i++) {
			KeyedCollection kcoll = new KeyedCollection();

			Map rs = li.get(i);
			kcoll.put("accountNo", rs.get("PCR_ACCNO"));//账号
			kcoll.put("bsnType", rs.get("PCR_BSNTYPE")); //业务权限
			kcoll.put("bsnName", rs.get("PCR_BSNNAME")); //业务名称
			kcoll.put("stt", rs.get("PCR_STT")); //状态
			icoll.addDataElement(kcoll);

		}			
		m.put("session_iCstBsnRight", icoll);
		return m;
	}
	
	/**
	 * 获取信用卡支持币种
	 * @return
	 */
	private Map<String, Object> getCreditCurrencyType() {
		Map<String, Object> map = new HashMap<String, Object>();
		
		KeyedCollection currencyKcoll = new KeyedCollection();
		currencyKcoll.setId("session_iCreditCurrencyType");
		
		List<Map<String, Object>> li;
		String querySql = 
			"SELECT CCT_ID , CCT_CURRENCYTYPE ,CCT_ISDOUBLE ,CCT_CURRENCYTYPE1 ,CCT_CURRENCYTYPE2 FROM PB_CREDITCARD_CURRENCYTYPE";
		
		li = jdbcTemplate.queryForList(querySql);
		
		int len = li.size();
		for (int i = 0; i < len; i++) {
			Map<String, Object> record = li.get(i);
			
			// When CCT_ISDOUBLE is Y, the two types are joined as A||B. Otherwise CCT_CURRENCYTYPE
			// is used as it is, and a null there throws NullPointerException.
			String currency = "";
			
			if(record.get("CCT_ISDOUBLE") != null && record.get("CCT_ISDOUBLE").toString().equals("Y")){
				currency += record.get("CCT_CURRENCYTYPE1");
				currency += "||"+record.get("CCT_CURRENCYTYPE2");
				
			}else{
				currency = record.get("CCT_CURRENCYTYPE").toString();
			}
			// Entries are keyed by CCT_ID, so a repeated id keeps only the last row's currency
			// text.
			currencyKcoll.put(record.get("CCT_ID").toString(), currency);
		}
		map.put("session_iCreditCurrencyType", currencyKcoll);
		return map;
	}
}
