/*
 * Carries a large set of String values and turns them into SQL text for the table
 * credit_corinf_snap. Plain and insert SQL are built by passing this object and the table name to
 * the inherited toSqlString builders in OutBaseVo. The update statement is built here: it reflects
 * over the fields declared in the runtime class and writes each one as a quoted column assignment,
 * keyed on seq_no. That statement is produced only when the inherited response code equals "200",
 * so the response code, seq_no and FCI_CORNO need to be set first. toString renders the whole
 * object as JSON with fastjson.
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
 * 征信新接口输出值对象类
 *
 */
public class CreditOutJsonVo extends OutBaseVo {
    /**
     * As a public instance field, tableName is returned by getDeclaredFields and is also picked up
     * by fastjson in toString. The update loop skips it by name, so it never becomes a SET column.
     * Every SQL builder call in this class passes it as the target table.
     */
    public final String tableName = "credit_corinf_snap";

    /**
     * The e_ values are plain strings with no parsing. The e_ prefix is one of the entries handed
     * to the inherited builder in toInsertSqlString.
     */
    private String e_archive_date;
    private String e_curr_time;

    private String e_department_name;

    private String e_real_name;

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

    /**
     * These time_ fields are declared after their accessors, which changes nothing. In
     * toUpdateSqlString, column order follows getDeclaredFields, and the reflection API does not
     * specify that order.
     */
    private String time_cfxx_create_time;
    private String time_hg_create_time;
    private String time_dyxx_create_time;
    private String time_rzdb_create_time;
    private String time_txxx_create_time;
    private String time_xdxx_create_time;
    private String time_xedk_create_time;
    private String time_zl_create_time;


	/**
	 * The shared builder receives an empty string as its first argument, whereas toInsertSqlString
	 * passes a comma-separated list of names in that position.
	 */
	@Override
	public String toSqlString() {
		return toSqlString("",this,tableName);
	}


    /**
     * Wraps the result of the inherited three-argument toSqlString in a list, so callers always
     * get exactly one element back.
     */
    public List<String> toInsertSqlString() throws Exception {
        List<String> sqlList = new ArrayList<String>();
        // This is one comma-separated string split across two literals joined with +. The first
        // part ends with "g_current_max_month_1," and the second starts with
        // "before_last_year_weg", so the join yields
        // "...,g_current_max_month_1,before_last_year_weg,..." with no merged or lost entry.
        // Entries are passed as written, and "list" and "List" are both present because they
        // differ in case.
        String updCol = "list,List,d2_,e_,time_,before_last_year_tax,last_year_tax,current_year_tax,before_last_year_hg,last_year_hg,current_year_hg,g_current_max_month_1," +
                "before_last_year_weg,last_year_weg,current_year_weg";
        sqlList.add(toSqlString(updCol, this, tableName));
        return sqlList;
    }

    /**
     * Builds a single UPDATE statement from this object's own fields. It returns an empty list
     * when the response code is not "200", and otherwise a list holding that one statement.
     */
    @Override
    public List<String> toUpdateSqlString() throws Exception {
        // The list is created before the try block so the empty-list result survives the non-200
        // path.
        List<String> sqlList = new ArrayList<>();
        try {
            StringBuilder sqlb = new StringBuilder();
            // fci_corno is written first, so every later column can simply be prefixed with " , ".
            // With FCI_CORNO A1 the text so far is " update credit_corinf_snap set
            // fci_corno='A1'". Any single quote in the value is doubled, as in the loop below.
            sqlb.append(" update ").append(tableName)
                .append(" set ")
                .append(" fci_corno=").append("'"+String.valueOf(ReflectUtil.getMethod(this,"FCI_CORNO")).replace("'", "''")+"'");
            ReflectUtil.getMethod(this,"FCI_CORNO");

            // getClass() gives the runtime class. For a subclass instance, getDeclaredFields would
            // list the subclass's own fields rather than the ones declared here.
            Class clazz = this.getClass();
            SequenceNoGetter sqlVO = new SequenceNoGetter();
              // Putting the literal first means a null response code evaluates to false instead of
              // throwing, and any code other than "200" skips straight to returning the empty
              // list.
              if("200".equals(this.getReponseCode())){
                // getDeclaredFields returns private, protected and public fields of this class,
                // but not those inherited from OutBaseVo. Values held only in the base class never
                // appear in the SET list.
                Field[] thisFields = clazz.getDeclaredFields();
                List<Field> pkList = Arrays.asList(thisFields);
                Iterator<Field> pkIter = pkList.iterator();
                Field field;
                while (pkIter.hasNext()) {
                    field = pkIter.next();
                    String fName = field.getName();
                    // The value is fetched before the skip test below, so the skipped names also
                    // go through ReflectUtil.getMethod on every pass.
                    Object fvalue = ReflectUtil.getMethod(this,fName);
                    // tableName is not a column. seq_no is used in the where clause. FCI_CORNO was
                    // already written as the first assignment. The lowercase fci_corno is not
                    // declared here, but it is also excluded by name.
                    if (fName.equals("tableName") || fName.equals("seq_no")|| fName.equals("FCI_CORNO")|| fName.equals("fci_corno")) {
                        continue;
                    }
                    // A null field becomes an empty string literal, not SQL NULL. For example, an
                    // unset d2_tel is written as " , d2_tel=''", so an update with unset fields
                    // blanks those columns.
                    if (fvalue == null) {
                        sqlb.append(" , ").append(fName).append("=").append("''");
                    } else {
                        // single quotes in values are doubled so they stay inside the SQL literal
                        sqlb.append(" , ").append(fName).append("=").append(
                                "'" + fvalue.toString().replace("'", "''") + "'");
                    }
                }

                  // seq_no is a String, so String.valueOf on null yields the text "null" and the
                  // clause becomes where seq_no='null'. A set value such as 42 gives " where
                  // seq_no='42'".
                  sqlb.append(" where seq_no=").append("'" + String.valueOf(seq_no).replace("'", "''") + "'");
                // The add happens only inside the "200" branch, so the returned list holds zero or
                // one statement.
                sqlList.add(sqlb.toString());
            }

        } catch (Exception e) {
            // Any failure, whether from reflection, ReflectUtil or string building, is printed and
            // then rethrown wrapped in a new checked Exception. The original exception stays
            // available as its cause.
            e.printStackTrace();
            throw new Exception(e);
        }
        return sqlList;
    }

    /**
     * The inherited two-argument form runs with this table and object. Its return value is not
     * used, and callers always receive an empty string.
     */
    @Override
    public String toDeleteSqlString() throws Exception {


        toDeleteSqlString(tableName, this);

        return "";
    }
    /**
     * d2_alldata and d2_create_time are written as their own columns by the update loop, like
     * every other declared String field.
     */
    private String d2_alldata;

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

    private String d2_create_time;





    /**
     * These accessors read and write the seq_no field declared in this class, which supplies the
     * where-clause key in toUpdateSqlString.
     */
    @Override
    public String getSeq_no() {
        return seq_no;
    }

    @Override
    public void setSeq_no(String seq_no) {
        this.seq_no = seq_no;
    }

    /**
     * Its value, fetched by name through ReflectUtil, becomes the leading fci_corno assignment of
     * the update. The loop excludes it so it is not written twice.
     */
    private String FCI_CORNO;

    @Override
    public String getFCI_CORNO() {
        return FCI_CORNO;
    }

    @Override
    public void setFCI_CORNO(String FCI_CORNO) {
        this.FCI_CORNO = FCI_CORNO;
    }
    /**
     * Declared protected here, so getDeclaredFields returns it, and the loop must skip it by name
     * to keep it out of the SET list.
     */
    protected String seq_no;
    public String getOlist() {
        return olist;
    }

    public void setOlist(String olist) {
        this.olist = olist;
    }

    /**
     * Like the other list fields, olist is stored as one String and written as quoted text in the
     * update.
     */
    private String olist; //其他 列表

    /**
     * The d2_ fields are written in the update as quoted column values, and d2_ is one of the
     * entries in the insert name list.
     */
    private String d2_corp_name;//	企业名称
    private String d2_dom;
    private String d2_credit_code;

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

    /**
     * Each of these d2_ values is free text. Quotes inside it are doubled when written, and no
     * format is checked.
     */
    private String d2_corp_code; //组织机构代码
    private String d2_ic_num; //工商注册号
    private String d2_regcap; //注册资本(元)
    private String d2_legal_per; //法定代表人姓名
    private String d2_legal_name; //法定代表人身份证件号码

    private String d2_tel; //电话
    private String d2_legal_phone; //法定代表人手机号
    private String d2_enttype; //企业类型
    private String d2_entstatus; //经营状态
    private String d2_esdate; //成立日期
    private String d2_op; //经营范围
    private String d2_industryco; //所属行业
    private String d2_kjsbrs; //参保人数
    private String d2_opscope; //营业期限
    private String d2_abuitem; //省工商局抽查检查结果
    private String d2_cbuitem; //国税局抽查检查结果
    /**
     * Each of these fields holds a whole list as a single String. The update writes it unchanged
     * apart from quote doubling, so a serialized list containing ' is stored with the quote
     * restored by the database.
     */
    private String b2List; //n (奖励列表)
    private String c2List; //n (不良列表)
    private String blist; //n (注册数据列表)
    private String clist; //n (主要人员列表)
    private String nlist; //n (经营文本信息)
    private String flist; //n (不动产列表)
    private String qlist; //n (买卖信息列表)
    private String rlist; //n (关联信息列表)
    private String slist; //n (历史注册列表)
    private String xdxxList; //n (信贷信息列表)
    private String txxxList; //n (台账信息列表)
    private String mcList; //n (民事案件列表)
    private String tlist; //n (债券违约列表)
    private String dyxxList; //n (抵押登记信息)
    private String cfxxList; //n (处罚信息列表 行政)
    private String laxxList; //n (列入经营异常名录信息)
    private String jaxxList; //n (严重违法信息)
    private String sxzxList; //n (失信被执行人)
    private String hlist; //n (被执行人)
    private String ilist; //n (执行人)
    private String gpdbList; //n (关联担保)
    private String mlist; //n (对外担保)
    private String zlist; //n (担保公司逾期发生)
    //自己定义的list
    private String k2List; //n
    /**
     * These fields are declared and reflected exactly like the other list fields, so they also
     * become SET columns in the update.
     */
    private String a2List; //n
    private String k3List; //n
    private String jlist; //n
    private String klist; //n

    //申请的接口显示各个时间
    private String time_before_last_year_caiwu; // 前年 财务报表时间
    /**
     * The time_ prefix appears in the insert name list, and each of these fields is written as its
     * own column by the update loop.
     */
    private String time_last_year_caiwu; // 去年 财务
    private String time_zcfzb_current_month;
    private String time_current_year_caiwu;

    /**
     * These tax fields are named one by one in the insert name list, and the update loop writes
     * them like any other field.
     */
    private String before_last_year_tax; // 前年纳税统计
    private String last_year_tax; // 去年纳税统计
    private String current_year_tax;


    /**
     * The hg fields are also named individually in the insert name list.
     */
    private String before_last_year_hg; // 前年海关
    private String last_year_hg;
    private String current_year_hg;

    /**
     * This field is listed by its full name in the insert name list.
     */
    private String g_current_max_month_1;  //发改委



    /**
     * The weg fields close the insert name list, starting the second of its two concatenated
     * literals.
     */
    private String before_last_year_weg; // 央行 前年
    private String last_year_weg; // 央行 去年
    private String current_year_weg; //央行 今年


    /**
     * fastjson serializes through the getters and public fields, so the public tableName appears
     * in the output. Under fastjson's default settings, properties whose value is null are left
     * out of the JSON.
     */
    @Override
    public String toString(){
        return JSONObject.toJSONString(this);
    }



}
