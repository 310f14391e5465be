/*
 * Holds one enterprise credit-report snapshot returned by the credit interface and turns it into
 * SQL for the credit_corinf_snap_cdt table. Every column is a String field with a plain getter and
 * setter. The inherited three-argument toSqlString builds both the full-row statement and the
 * insert statement, each from a different first argument. toUpdateSqlString walks the declared
 * fields by reflection and writes only the d2_ and list-named ones, keyed on seq_no, and only when
 * the response code is 200. Because seq_no and FCI_CORNO are redeclared here and their accessors
 * overridden, these statements read this class's copies and not the base class's.
 */
package com.aldarex.life.credit.vo.output;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.credit.dao.SequenceNoGetter;
import com.aldarex.life.credit.util.ReflectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 调用征信接口保存的实体类
 */
public class CreditOutWhenCreditVo extends OutBaseVo {
	/**
	 * Target table for every statement built here. As an instance field it is also among the
	 * declared fields the update loop visits, but its lowercased name, tablename, contains neither
	 * d2_ nor list, so it never becomes a column.
	 */
	public final String tableName = "credit_corinf_snap_cdt";

	/**
	 * The e_ fields do not pass toUpdateSqlString's name filter, so an update never changes them;
	 * the e_ fragment also appears in the string toInsertSqlString hands to the shared builder.
	 */
	private String e_archive_date;//档案留存
	private String e_curr_time;
	private String e_department_name;
	private String e_real_name;
    /**
     * toUpdateSqlString writes each d2_ field as a column of the same name, because its filter
     * keeps any field name containing d2_. Renaming a field away from that fragment drops it from
     * the update.
     */
    private String d2_corp_name;
    private String d2_dom;
    private String d2_credit_code;
    private String d2_credit_no;
    private String d2_corp_code          ;
    private String d2_ic_num             ;
    private String d2_regcap             ;
    private String d2_legal_per     ;
    private String d2_legal_name    ;
    private String d2_tel           ;
    private String d2_legal_phone   ;
    private String d2_enttype        ;
    private String d2_entstatus     ;
    private String d2_esdate        ;
    private String d2_op            ;
    private String d2_industryco    ;
    private String d2_kjsbrs        ;
    private String d2_opscope       ;        
    private String d2_abuitem       ;
    private String d2_cbuitem       ;
    private String d2_alldata       ;
    /**
     * The update filter keeps each of these fields because its lowercased name contains list; for
     * example, b2List becomes b2list. The value is written as quoted text with any single quotes
     * doubled.
     */
    private String b2List       ;
    private String c2List       ;
    private String blist        ;
    private String clist        ;
    private String nlist        ;
    private String flist        ;
    private String qlist        ;
    private String rlist        ;
    private String slist        ;
    private String olist        ;
    private String xdxxList        ;
    private String txxxList        ;
    private String mcList        ;
    private String tlist        ;
    private String dyxxList        ;
    private String cfxxList        ;
    private String laxxList        ;
    private String jaxxList        ;
    private String sxzxList        ;
    private String hlist        ;
    private String ilist        ;
    private String gpdbList        ;
    private String mlist        ;
    private String zlist        ;
    private String k2List        ;
    private String a2List        ;
    private String k3List        ;
    private String jlist        ;
    private String klist        ;
    /**
     * Redeclares the base class's protected seq_no and hides it. The overridden getSeq_no and
     * setSeq_no below use this copy, and the update's where clause reads it directly.
     */
    protected String seq_no;
    /**
     * Also hides the base field of the same name. The update sets fci_corno from it first, and the
     * field loop then skips it because its name has neither d2_ nor list.
     */
    private String FCI_CORNO;
    /**
     * Unlike the time_ fields, this name carries the d2_ fragment, so the update writes it.
     */
    private String d2_create_time;
    
    /**
     * The time_ fields are left out of the update, as are the yearly tax, hg and weg totals and
     * g_current_max_month_1 further down. Their names, or the time_ prefix, all appear in
     * toInsertSqlString's argument string.
     */
    private String time_before_last_year_caiwu;//上上年内时间集合
    public String getE_archive_date() {
		return e_archive_date;
	}

	public void setE_archive_date(String e_archive_date) {
		this.e_archive_date = e_archive_date;
	}

	public String getE_curr_time() {
		return e_curr_time;
	}

	public void setE_curr_time(String e_curr_time) {
		this.e_curr_time = e_curr_time;
	}

	public String getE_department_name() {
		return e_department_name;
	}

	public void setE_department_name(String e_department_name) {
		this.e_department_name = e_department_name;
	}

	public String getE_real_name() {
		return e_real_name;
	}

	public void setE_real_name(String e_real_name) {
		this.e_real_name = e_real_name;
	}

	/**
	 * These accessors may refer to time_ fields declared further down, since Java resolves
	 * instance fields regardless of where they are declared in the class body.
	 */
	public String getTime_cfxx_create_time() {
		return time_cfxx_create_time;
	}

	public void setTime_cfxx_create_time(String time_cfxx_create_time) {
		this.time_cfxx_create_time = time_cfxx_create_time;
	}

	public String getTime_hg_create_time() {
		return time_hg_create_time;
	}

	public void setTime_hg_create_time(String time_hg_create_time) {
		this.time_hg_create_time = time_hg_create_time;
	}

	public String getTime_dyxx_create_time() {
		return time_dyxx_create_time;
	}

	public void setTime_dyxx_create_time(String time_dyxx_create_time) {
		this.time_dyxx_create_time = time_dyxx_create_time;
	}

	public String getTime_rzdb_create_time() {
		return time_rzdb_create_time;
	}

	public void setTime_rzdb_create_time(String time_rzdb_create_time) {
		this.time_rzdb_create_time = time_rzdb_create_time;
	}

	public String getTime_txxx_create_time() {
		return time_txxx_create_time;
	}

	public void setTime_txxx_create_time(String time_txxx_create_time) {
		this.time_txxx_create_time = time_txxx_create_time;
	}

	public String getTime_xdxx_create_time() {
		return time_xdxx_create_time;
	}

	public void setTime_xdxx_create_time(String time_xdxx_create_time) {
		this.time_xdxx_create_time = time_xdxx_create_time;
	}

	public String getTime_xedk_create_time() {
		return time_xedk_create_time;
	}

	public void setTime_xedk_create_time(String time_xedk_create_time) {
		this.time_xedk_create_time = time_xedk_create_time;
	}

	public String getTime_zl_create_time() {
		return time_zl_create_time;
	}

	public void setTime_zl_create_time(String time_zl_create_time) {
		this.time_zl_create_time = time_zl_create_time;
	}

	private String time_dyxx_create_time;//抵押信息时间
	private String time_rzdb_create_time;//融资担保时间
	private String time_txxx_create_time;//投诉信息时间
	private String time_xdxx_create_time;
	private String time_xedk_create_time;
	private String time_zl_create_time;//专利（资质证书）的时间
	private String time_cfxx_create_time;
    private String time_hg_create_time;
    private String time_last_year_caiwu;//上一年内时间集合
    private String time_zcfzb_current_month;//上一月内时间集合
    private String time_current_year_caiwu;//当前年内时间集合
    private String before_last_year_tax;//前前年税务金额总和
    private String last_year_tax;//前年税务金额总和     
    private String current_year_tax;//今年税务金额总和
    private String before_last_year_hg;//前前年海关金额总和
    private String last_year_hg;//前年海关金额总和     
    private String current_year_hg;//今年海关金额总和 
    private String g_current_max_month_1;
    private String before_last_year_weg;//前前年境内外汇
    private String last_year_weg;//前年境内外汇     
    private String current_year_weg;//今年境内外汇 
	
	public String getTime_before_last_year_caiwu() {
		return time_before_last_year_caiwu;
	}

	public void setTime_before_last_year_caiwu(String time_before_last_year_caiwu) {
		this.time_before_last_year_caiwu = time_before_last_year_caiwu;
	}

	public String getTime_last_year_caiwu() {
		return time_last_year_caiwu;
	}

	public void setTime_last_year_caiwu(String time_last_year_caiwu) {
		this.time_last_year_caiwu = time_last_year_caiwu;
	}

	public String getTime_zcfzb_current_month() {
		return time_zcfzb_current_month;
	}

	public void setTime_zcfzb_current_month(String time_zcfzb_current_month) {
		this.time_zcfzb_current_month = time_zcfzb_current_month;
	}

	public String getTime_current_year_caiwu() {
		return time_current_year_caiwu;
	}

	public void setTime_current_year_caiwu(String time_current_year_caiwu) {
		this.time_current_year_caiwu = time_current_year_caiwu;
	}

	public String getBefore_last_year_tax() {
		return before_last_year_tax;
	}

	public void setBefore_last_year_tax(String before_last_year_tax) {
		this.before_last_year_tax = before_last_year_tax;
	}

	public String getLast_year_tax() {
		return last_year_tax;
	}

	public void setLast_year_tax(String last_year_tax) {
		this.last_year_tax = last_year_tax;
	}

	public String getCurrent_year_tax() {
		return current_year_tax;
	}

	public void setCurrent_year_tax(String current_year_tax) {
		this.current_year_tax = current_year_tax;
	}

	public String getBefore_last_year_hg() {
		return before_last_year_hg;
	}

	public void setBefore_last_year_hg(String before_last_year_hg) {
		this.before_last_year_hg = before_last_year_hg;
	}

	public String getLast_year_hg() {
		return last_year_hg;
	}

	public void setLast_year_hg(String last_year_hg) {
		this.last_year_hg = last_year_hg;
	}

	public String getCurrent_year_hg() {
		return current_year_hg;
	}

	public void setCurrent_year_hg(String current_year_hg) {
		this.current_year_hg = current_year_hg;
	}

	public String getG_current_max_month_1() {
		return g_current_max_month_1;
	}

	public void setG_current_max_month_1(String g_current_max_month_1) {
		this.g_current_max_month_1 = g_current_max_month_1;
	}

	public String getBefore_last_year_weg() {
		return before_last_year_weg;
	}

	public void setBefore_last_year_weg(String before_last_year_weg) {
		this.before_last_year_weg = before_last_year_weg;
	}

	public String getLast_year_weg() {
		return last_year_weg;
	}

	public void setLast_year_weg(String last_year_weg) {
		this.last_year_weg = last_year_weg;
	}

	public String getCurrent_year_weg() {
		return current_year_weg;
	}

	public void setCurrent_year_weg(String current_year_weg) {
		this.current_year_weg = current_year_weg;
	}

	public String getD2_alldata() {
		return d2_alldata;
	}

	public void setD2_alldata(String d2_alldata) {
		this.d2_alldata = d2_alldata;
	}

	public String getD2_create_time() {
		return d2_create_time;
	}

	public void setD2_create_time(String d2_create_time) {
		this.d2_create_time = d2_create_time;
	}

	/**
	 * Overrides the base accessor, so every call on this object, even through an OutBaseVo
	 * reference, reaches the field declared here rather than the hidden base one.
	 */
	@Override
	public String getSeq_no() {
		return seq_no;
	}

	@Override
	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	public String getD2_credit_no() {
		return d2_credit_no;
	}

	public void setD2_credit_no(String d2_credit_no) {
		this.d2_credit_no = d2_credit_no;
	}

	/**
	 * Same arrangement as seq_no: the override makes base-typed calls read and write this class's
	 * FCI_CORNO.
	 */
	@Override
	public String getFCI_CORNO() {
		return FCI_CORNO;
	}

	@Override
	public void setFCI_CORNO(String fCI_CORNO) {
		FCI_CORNO = fCI_CORNO;
	}

	public String getOlist() {
		return olist;
	}

	public void setOlist(String olist) {
		this.olist = olist;
	}

	public String getD2_corp_name() {
		return d2_corp_name;
	}

	public void setD2_corp_name(String d2_corp_name) {
		this.d2_corp_name = d2_corp_name;
	}

	public String getD2_dom() {
		return d2_dom;
	}

	public void setD2_dom(String d2_dom) {
		this.d2_dom = d2_dom;
	}

	public String getD2_credit_code() {
		return d2_credit_code;
	}

	public void setD2_credit_code(String d2_credit_code) {
		this.d2_credit_code = d2_credit_code;
	}

	public String getD2_corp_code() {
		return d2_corp_code;
	}

	public void setD2_corp_code(String d2_corp_code) {
		this.d2_corp_code = d2_corp_code;
	}

	public String getD2_ic_num() {
		return d2_ic_num;
	}

	public void setD2_ic_num(String d2_ic_num) {
		this.d2_ic_num = d2_ic_num;
	}

	public String getD2_regcap() {
		return d2_regcap;
	}

	public void setD2_regcap(String d2_regcap) {
		this.d2_regcap = d2_regcap;
	}

	public String getD2_legal_per() {
		return d2_legal_per;
	}

	public void setD2_legal_per(String d2_legal_per) {
		this.d2_legal_per = d2_legal_per;
	}

	public String getD2_legal_name() {
		return d2_legal_name;
	}

	public void setD2_legal_name(String d2_legal_name) {
		this.d2_legal_name = d2_legal_name;
	}

	public String getD2_tel() {
		return d2_tel;
	}

	public void setD2_tel(String d2_tel) {
		this.d2_tel = d2_tel;
	}

	public String getD2_legal_phone() {
		return d2_legal_phone;
	}

	public void setD2_legal_phone(String d2_legal_phone) {
		this.d2_legal_phone = d2_legal_phone;
	}

	public String getD2_enttype() {
		return d2_enttype;
	}

	public void setD2_enttype(String d2_enttype) {
		this.d2_enttype = d2_enttype;
	}

	public String getD2_entstatus() {
		return d2_entstatus;
	}

	public void setD2_entstatus(String d2_entstatus) {
		this.d2_entstatus = d2_entstatus;
	}

	public String getD2_esdate() {
		return d2_esdate;
	}

	public void setD2_esdate(String d2_esdate) {
		this.d2_esdate = d2_esdate;
	}

	public String getD2_op() {
		return d2_op;
	}

	public void setD2_op(String d2_op) {
		this.d2_op = d2_op;
	}

	public String getD2_industryco() {
		return d2_industryco;
	}

	public void setD2_industryco(String d2_industryco) {
		this.d2_industryco = d2_industryco;
	}

	public String getD2_kjsbrs() {
		return d2_kjsbrs;
	}

	public void setD2_kjsbrs(String d2_kjsbrs) {
		this.d2_kjsbrs = d2_kjsbrs;
	}

	public String getD2_opscope() {
		return d2_opscope;
	}

	public void setD2_opscope(String d2_opscope) {
		this.d2_opscope = d2_opscope;
	}

	public String getD2_abuitem() {
		return d2_abuitem;
	}

	public void setD2_abuitem(String d2_abuitem) {
		this.d2_abuitem = d2_abuitem;
	}

	public String getD2_cbuitem() {
		return d2_cbuitem;
	}

	public void setD2_cbuitem(String d2_cbuitem) {
		this.d2_cbuitem = d2_cbuitem;
	}

	public String getB2List() {
		return b2List;
	}

	public void setB2List(String b2List) {
		this.b2List = b2List;
	}

	public String getC2List() {
		return c2List;
	}

	public void setC2List(String c2List) {
		this.c2List = c2List;
	}

	public String getBlist() {
		return blist;
	}

	public void setBlist(String blist) {
		this.blist = blist;
	}

	public String getClist() {
		return clist;
	}

	public void setClist(String clist) {
		this.clist = clist;
	}

	public String getNlist() {
		return nlist;
	}

	public void setNlist(String nlist) {
		this.nlist = nlist;
	}

	public String getFlist() {
		return flist;
	}

	public void setFlist(String flist) {
		this.flist = flist;
	}

	public String getQlist() {
		return qlist;
	}

	public void setQlist(String qlist) {
		this.qlist = qlist;
	}

	public String getRlist() {
		return rlist;
	}

	public void setRlist(String rlist) {
		this.rlist = rlist;
	}

	public String getSlist() {
		return slist;
	}

	public void setSlist(String slist) {
		this.slist = slist;
	}

	public String getXdxxList() {
		return xdxxList;
	}

	public void setXdxxList(String xdxxList) {
		this.xdxxList = xdxxList;
	}

	public String getTxxxList() {
		return txxxList;
	}

	public void setTxxxList(String txxxList) {
		this.txxxList = txxxList;
	}

	public String getMcList() {
		return mcList;
	}

	public void setMcList(String mcList) {
		this.mcList = mcList;
	}

	public String getTlist() {
		return tlist;
	}

	public void setTlist(String tlist) {
		this.tlist = tlist;
	}

	public String getDyxxList() {
		return dyxxList;
	}

	public void setDyxxList(String dyxxList) {
		this.dyxxList = dyxxList;
	}

	public String getCfxxList() {
		return cfxxList;
	}

	public void setCfxxList(String cfxxList) {
		this.cfxxList = cfxxList;
	}

	public String getLaxxList() {
		return laxxList;
	}

	public void setLaxxList(String laxxList) {
		this.laxxList = laxxList;
	}

	public String getJaxxList() {
		return jaxxList;
	}

	public void setJaxxList(String jaxxList) {
		this.jaxxList = jaxxList;
	}

	public String getSxzxList() {
		return sxzxList;
	}

	public void setSxzxList(String sxzxList) {
		this.sxzxList = sxzxList;
	}

	public String getHlist() {
		return hlist;
	}

	public void setHlist(String hlist) {
		this.hlist = hlist;
	}

	public String getIlist() {
		return ilist;
	}

	public void setIlist(String ilist) {
		this.ilist = ilist;
	}

	public String getGpdbList() {
		return gpdbList;
	}

	public void setGpdbList(String gpdbList) {
		this.gpdbList = gpdbList;
	}

	public String getMlist() {
		return mlist;
	}

	public void setMlist(String mlist) {
		this.mlist = mlist;
	}

	public String getZlist() {
		return zlist;
	}

	public void setZlist(String zlist) {
		this.zlist = zlist;
	}

	public String getK2List() {
		return k2List;
	}

	public void setK2List(String k2List) {
		this.k2List = k2List;
	}

	public String getA2List() {
		return a2List;
	}

	public void setA2List(String a2List) {
		this.a2List = a2List;
	}

	public String getK3List() {
		return k3List;
	}

	public void setK3List(String k3List) {
		this.k3List = k3List;
	}

	public String getJlist() {
		return jlist;
	}

	public void setJlist(String jlist) {
		this.jlist = jlist;
	}

	public String getKlist() {
		return klist;
	}

	public void setKlist(String klist) {
		this.klist = klist;
	}

	/**
	 * Builds the full-row statement for credit_corinf_snap_cdt by passing an empty first argument
	 * to the inherited builder. toInsertSqlString instead passes a list of name fragments.
	 */
	@Override
	public String toSqlString() {
		return super.toSqlString("", this, tableName);
	}

	/**
	 * Returns a one-element list holding the statement from the inherited builder, which receives
	 * the comma-separated fragments and names below as its first argument.
	 */
	public List<String> toInsertSqlString() throws Exception {
		List<String> sqlList=new ArrayList<>();
		// The fragments are list, List, d2_, e_ and time_, plus the yearly tax, hg and weg totals
		// and g_current_max_month_1. The list and d2_ fragments are the same ones
		// toUpdateSqlString uses to choose the columns it sets.
		String ignoreColNameStr="list,List,d2_,e_,time_,before_last_year_tax,last_year_tax,current_year_tax,before_last_year_hg,last_year_hg,current_year_hg,g_current_max_month_1,before_last_year_weg,last_year_weg,current_year_weg";
		sqlList.add(super.toSqlString(ignoreColNameStr, this, tableName));
		return sqlList;
	}
	
	 /**
     * 更新操作时执行的sql语句的集合
     */
	@Override
    public List<String>toUpdateSqlString() throws Exception{
    	// Produces at most one statement: an update of credit_corinf_snap_cdt, matched by seq_no,
    	// whose set clause starts with fci_corno and then lists every declared field whose name
    	// contains d2_ or, lowercased, list. Unless the response code is exactly 200, including
    	// when it is null, the list comes back empty.
    	List<String> sqlList = new ArrayList<String>();
    	try {
    		String listRule="list";
    		StringBuilder sb = new StringBuilder();
    		sb.append(" update "+tableName);
    		// Each value is wrapped in single quotes after escapeSqlLiteral doubles any quote
    		// inside. String.valueOf turns a null result into the four letters null.
    		sb.append(" set  fci_corno="+"'"+escapeSqlLiteral(String.valueOf(ReflectUtil.getMethod(this, "FCI_CORNO")))+"'");
            Object corNo = ReflectUtil.getMethod(this, "FCI_CORNO");
	        Class<? extends CreditOutWhenCreditVo> clasz=this.getClass();
    		SequenceNoGetter seqGeter=new SequenceNoGetter();
    		// Calling equals on the literal keeps a null response code from throwing; it simply
    		// yields no statement.
    		if("200".equals(this.getReponseCode())) {
	    		// getDeclaredFields on the runtime class sees only the fields declared on that
	    		// class, so base-class fields such as reponseCode or busiSeq never become columns.
	    		// Its order is not fixed, which does not matter because the order of a set clause
	    		// is free.
	    		Field[] fields=clasz.getDeclaredFields();
	    		List<Field> fieldSet=Arrays.asList(fields);
	    		for(Iterator<Field> itor=fieldSet.iterator();itor.hasNext();) {
	    			Field fie=itor.next();
	    			String colName=fie.getName();
	    			// A field is skipped unless its name contains d2_ or its lowercase form
	    			// contains list. For example, d2_tel and mcList pass, while e_real_name,
	    			// time_zl_create_time and seq_no are skipped.
	    			if(!colName.contains("d2_")&&!colName.toLowerCase().contains(listRule)) {
	    				continue;
	    			}
					// a field the reply left out is written as '' (its toString() threw on null)
					sb.append(" , "+colName+"="+"'"+escapeSqlLiteral(java.util.Objects.toString(ReflectUtil.getMethod(this, colName), ""))+"'");
	    		}
	            // The where clause reads this class's seq_no directly and escapes it the same way,
	            // so an id of a'b is sent as 'a''b'.
	            sb.append(" where seq_no="+"'"+escapeSqlLiteral(String.valueOf(this.seq_no))+"'");
	            sqlList.add(sb.toString());
    		}
            return sqlList;
    	}catch(Exception ex) {
    		ex.printStackTrace();
    		throw new Exception(ex);
    	}
    }
	
	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal: a'b becomes
	 * a''b. It throws NullPointerException on null, which is why every caller first turns null
	 * into text.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Hands the table name and this object to the inherited two-argument toDeleteSqlString,
	 * discards whatever that returns, and always returns an empty string.
	 */
	@Override
    public String toDeleteSqlString() throws Exception{
		this.toDeleteSqlString(tableName, this);
    	return "";
    }

	/**
	 * Serializes the whole snapshot to JSON with fastjson's JSONObject.toJSONString instead of the
	 * default identity string.
	 */
	@Override
	public String toString() {
		return JSONObject.toJSONString(this);
	}
	
	
 }
