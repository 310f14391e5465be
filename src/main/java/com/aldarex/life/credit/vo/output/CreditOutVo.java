/*
 * Holds one enterprise credit report as plain properties: company registration details, report
 * metadata, table-entry and period timestamps, and many detail lists whose elements extend
 * DetailBase. Setters fill it, and toListSqlString then turns it into SQL strings for storage.
 * When the response code inherited from OutBaseVo is "200", every detail list is found by
 * reflection, and each item is stamped with this report's customer number and a fresh sequence
 * number. Each list that yields any statement adds one delete followed by its inserts. A log
 * statement built from an OutBaseVo copy of this object always comes last, and toString renders
 * the object as JSON.
 */
package com.aldarex.life.credit.vo.output;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.credit.NoDataException;
import com.aldarex.life.credit.dao.SequenceNoGetter;
import com.aldarex.life.credit.util.ReflectUtil;
import com.aldarex.life.credit.vo.output.entity.Arrears;
import com.aldarex.life.credit.vo.output.entity.Closing;
import com.aldarex.life.credit.vo.output.entity.CorLosCustom;
import com.aldarex.life.credit.vo.output.entity.Debt;
import com.aldarex.life.credit.vo.output.entity.DetailBase;
import com.aldarex.life.credit.vo.output.entity.Director;
import com.aldarex.life.credit.vo.output.entity.Discount;
import com.aldarex.life.credit.vo.output.entity.Dishonesty;
import com.aldarex.life.credit.vo.output.entity.ElectFee;
import com.aldarex.life.credit.vo.output.entity.Evaluation;
import com.aldarex.life.credit.vo.output.entity.Filing;
import com.aldarex.life.credit.vo.output.entity.Finance;
import com.aldarex.life.credit.vo.output.entity.GasFee;
import com.aldarex.life.credit.vo.output.entity.Gpdb;
import com.aldarex.life.credit.vo.output.entity.MortReg;
import com.aldarex.life.credit.vo.output.entity.OtherBad;
import com.aldarex.life.credit.vo.output.entity.Partner;
import com.aldarex.life.credit.vo.output.entity.Patent;
import com.aldarex.life.credit.vo.output.entity.ProductCheck;
import com.aldarex.life.credit.vo.output.entity.Profit;
import com.aldarex.life.credit.vo.output.entity.Punish;
import com.aldarex.life.credit.vo.output.entity.Seizure;
import com.aldarex.life.credit.vo.output.entity.Social;
import com.aldarex.life.credit.vo.output.entity.Taxes;
import com.aldarex.life.credit.vo.output.entity.UnEnvirom;
import com.aldarex.life.credit.vo.output.entity.UnFinancGua;
import com.aldarex.life.credit.vo.output.entity.UnTaxDepart;
import com.aldarex.life.credit.vo.output.entity.UnsettleCredit;
import com.aldarex.life.credit.vo.output.entity.UnsettleSmall;
import com.aldarex.life.credit.vo.output.entity.WaterFee;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/*******************************************************************************
 * 征信报告 实体
 ******************************************************************************/
public class CreditOutVo extends OutBaseVo {

    // 入库表名
    private String table_name = "credit_cor_inf_szyq";
    /**
     * Kept in this class behind accessors that override OutBaseVo's, so toListSqlString reads this
     * field once and copies it into every detail item and into the log copy.
     */
    private String FCI_CORNO;// 企业客户号

    // 基本信息
    private String d2_corp_name;// 企业名称
    private String d2_dom;
    private String d2_credit_code;// 统一社会信用代码
    private String d2_corp_code;// 企业代码
    private String d2_ic_num;// 工商注册号码
    private String d2_regcap;// 注册资本
    private String d2_legal_per;// 法定代表人
    private String d2_legal_name;// 法定代表人姓名
    private String d2_tel;// 电话
    private String d2_legal_phone;// 移动电话
    private String d2_enttype;// 企业经济类型
    private String d2_entstatus;// 经营状态
    private String d2_esdate;// 成立日期
    private String d2_op;
    private String d2_industryco;// 所属行业类别
    private String d2_kjsbrs;// 从业人数
    private String d2_opscope;// 经营范围
    private String d2_abuitem;// 许可经营项目
    private String d2_cbuitem;// 一般经营项目
    // 报告信息
    private String report_number;// 报告编号
    private String e_curr_time;// 统计日期
    private String e_department_name;// 支行名称
    private String e_real_name; // 操作人名称
    private String e_archive_date; // 创建时间

    // 表进入时间
    private String time_cfxx_create_time;
    private String time_dyxx_create_time;
    private String time_rzdb_create_time;
    private String time_txxx_create_time;
    private String time_xdxx_create_time;
    private String time_xedk_create_time;
    private String time_zl_create_time;
    // 财务数据 更新时间
    private String time_before_last_year_caiwu;//前一年
    private String time_last_year_caiwu;   //上一年
    private String time_zcfzb_current_month;  // 本年度  资产负债表
    private String time_current_year_caiwu;// 本年度

    /**
     * These period strings, like the time fields above them, are stored exactly as given; none of
     * the shown code parses, orders or checks them.
     */
    private String before_last_year_tax;// 前一年
    private String last_year_tax;// 上一年
    private String current_year_tax;//本年度

    private String before_last_year_hg;// 前一年
    private String last_year_hg;// 上一年
    private String current_year_hg;// 本年度
    private String g_current_max_month_1;

    private String before_last_year_weg;// 前一年
    private String last_year_weg;// 上一年
    private String current_year_weg;// 本年度

    /**
     * Every field from here down whose name contains List or list is looked up by name in
     * toListSqlString and cast to ArrayList<DetailBase>. A field added later with such a name must
     * hold that type too, or the whole call fails. A list left null is skipped, not treated as
     * empty.
     */
    private List<Partner> b2List;//投资者  合伙企业合伙人
    private List<Director> c2List;// 高管  主要负责人

    private List<Social> blist;// 社保
    private List<Debt> clist;// 资产负债表
    private List<Profit> nlist;// 利润
    private List<Finance> olist;// 经营情况


    private List<Taxes> flist;// 税费-应交税费
    private List<WaterFee> qlist;// 水费缴纳情况
    private List<ElectFee> rlist;// 电费缴纳情况
    private List<GasFee> slist;// 燃气费缴纳情况

    private List<UnsettleCredit> xdxxList;// 未结清信贷信息

    private List<Discount> txxxList;// 贴现信息
    private List<UnsettleSmall> mcList;// 未结清小额贷款信息
    private List<UnFinancGua> tlist;// 未结清融资担保

    private List<MortReg> dyxxList;// 动产抵押
    private List<Seizure> cfxxList;// 查封信息
    private List<Filing> laxxList;// 立案信息
    private List<Closing> jaxxList;// 结案信息
    private List<Dishonesty> sxzxList;// 失信执行
    private List<Arrears> hlist;// 欠缴信息
    private List<Punish> ilist;// 行政处罚


    private List<Gpdb> gpdbList;

    private List<UnTaxDepart> mlist;
    private List<CorLosCustom> zlist;

    private List<UnEnvirom> k2List;// 环境事件

    private List<ProductCheck> a2List;// 产品抽查

    private List<OtherBad> k3List;// 其他不良事件
    private List<Patent> jlist;// 专利信息
    private List<Evaluation> klist;// 评价信息

    /**
     * Plain accessors follow; the only ones with extra behaviour are the FCI_CORNO overrides and
     * the list accessors, whose values toListSqlString reads by field name.
     */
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

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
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

    public String getE_archive_date() {
        return e_archive_date;
    }

    public void setE_archive_date(String e_archive_date) {
        this.e_archive_date = e_archive_date;
    }

    public List<Finance> getOlist() {
        return olist;
    }

    public void setOlist(List<Finance> olist) {
        this.olist = olist;
    }

    /**
     * Overrides the base getter so the value comes from this class's own field;
     * BeanUtils.copyProperties in toListSqlString reads it through this getter when filling the
     * log copy.
     */
    @Override
    public String getFCI_CORNO() {
        return FCI_CORNO;
    }

    /**
     * toListSqlString reads this value back by reflection and calls toString() on it before any
     * detail work, so set it before calling that method.
     */
    @Override
    public void setFCI_CORNO(String fCI_CORNO) {
        FCI_CORNO = fCI_CORNO;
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

    public List<Partner> getB2List() {
        return b2List;
    }

    /**
     * Every list setter in this class should be given an ArrayList (or null), because
     * toListSqlString casts each list field to ArrayList<DetailBase>; another List type such as an
     * unmodifiable or fixed-size view fails that cast and the whole call throws.
     */
    public void setB2List(List<Partner> b2List) {
        this.b2List = b2List;
    }

    public List<Director> getC2List() {
        return c2List;
    }

    public void setC2List(List<Director> c2List) {
        this.c2List = c2List;
    }

    public List<UnsettleCredit> getXdxxList() {
        return xdxxList;
    }

    public void setXdxxList(List<UnsettleCredit> xdxxList) {
        this.xdxxList = xdxxList;
    }

    public List<Discount> getTxxxList() {
        return txxxList;
    }

    public void setTxxxList(List<Discount> txxxList) {
        this.txxxList = txxxList;
    }

    public List<UnsettleSmall> getMcList() {
        return mcList;
    }

    public void setMcList(List<UnsettleSmall> mcList) {
        this.mcList = mcList;
    }

    public List<MortReg> getDyxxList() {
        return dyxxList;
    }

    public void setDyxxList(List<MortReg> dyxxList) {
        this.dyxxList = dyxxList;
    }

    public List<Seizure> getCfxxList() {
        return cfxxList;
    }

    public void setCfxxList(List<Seizure> cfxxList) {
        this.cfxxList = cfxxList;
    }

    public List<Filing> getLaxxList() {
        return laxxList;
    }

    public void setLaxxList(List<Filing> laxxList) {
        this.laxxList = laxxList;
    }

    public List<Closing> getJaxxList() {
        return jaxxList;
    }

    public void setJaxxList(List<Closing> jaxxList) {
        this.jaxxList = jaxxList;
    }

    public List<Dishonesty> getSxzxList() {
        return sxzxList;
    }

    public void setSxzxList(List<Dishonesty> sxzxList) {
        this.sxzxList = sxzxList;
    }

    public List<Gpdb> getGpdbList() {
        return gpdbList;
    }

    public void setGpdbList(List<Gpdb> gpdbList) {
        this.gpdbList = gpdbList;
    }


    public List<UnEnvirom> getK2List() {
        return k2List;
    }

    public void setK2List(List<UnEnvirom> k2List) {
        this.k2List = k2List;
    }

    public List<ProductCheck> getA2List() {
        return a2List;
    }

    public void setA2List(List<ProductCheck> a2List) {
        this.a2List = a2List;
    }

    public List<OtherBad> getK3List() {
        return k3List;
    }

    public void setK3List(List<OtherBad> k3List) {
        this.k3List = k3List;
    }

    public List<Social> getBlist() {
        return blist;
    }

    public void setBlist(List<Social> blist) {
        this.blist = blist;
    }

    public List<Debt> getClist() {
        return clist;
    }

    public void setClist(List<Debt> clist) {
        this.clist = clist;
    }

    public List<Profit> getNlist() {
        return nlist;
    }

    public void setNlist(List<Profit> nlist) {
        this.nlist = nlist;
    }

    public List<Taxes> getFlist() {
        return flist;
    }

    public void setFlist(List<Taxes> flist) {
        this.flist = flist;
    }

    public List<WaterFee> getQlist() {
        return qlist;
    }

    public void setQlist(List<WaterFee> qlist) {
        this.qlist = qlist;
    }

    public List<ElectFee> getRlist() {
        return rlist;
    }

    public void setRlist(List<ElectFee> rlist) {
        this.rlist = rlist;
    }

    public List<GasFee> getSlist() {
        return slist;
    }

    public void setSlist(List<GasFee> slist) {
        this.slist = slist;
    }

    public List<UnFinancGua> getTlist() {
        return tlist;
    }

    public void setTlist(List<UnFinancGua> tlist) {
        this.tlist = tlist;
    }

    public List<Arrears> getHlist() {
        return hlist;
    }

    public void setHlist(List<Arrears> hlist) {
        this.hlist = hlist;
    }

    public List<Punish> getIlist() {
        return ilist;
    }

    public void setIlist(List<Punish> ilist) {
        this.ilist = ilist;
    }

    public List<UnTaxDepart> getMlist() {
        return mlist;
    }

    public void setMlist(List<UnTaxDepart> mlist) {
        this.mlist = mlist;
    }

    public List<CorLosCustom> getZlist() {
        return zlist;
    }

    public void setZlist(List<CorLosCustom> zlist) {
        this.zlist = zlist;
    }

    public List<Patent> getJlist() {
        return jlist;
    }

    public void setJlist(List<Patent> jlist) {
        this.jlist = jlist;
    }

    public List<Evaluation> getKlist() {
        return klist;
    }

    public void setKlist(List<Evaluation> klist) {
        this.klist = klist;
    }

    /**
     * Returns the table name from the field initializer unless the setter has replaced it for this
     * instance.
     */
    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getTime_cfxx_create_time() {
        return time_cfxx_create_time;
    }

    public void setTime_cfxx_create_time(String time_cfxx_create_time) {
        this.time_cfxx_create_time = time_cfxx_create_time;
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
     * Builds the statements for storing this report. When the response code is "200", each
     * non-empty detail list adds a group: one delete, then one insert per item that produced SQL.
     * A log statement always comes last. If every list is null or yields nothing, or the code is
     * not "200", the result holds only the log statement.
     */
    @Override
    public List<String> toListSqlString() throws Exception {
        // Collects the final output in order: detail groups first, the log statement last.
        List<String> sqlList = new ArrayList<String>();
        // Everything is inside this try so that any failure, reflective or SQL-building, ends in
        // the single catch below.
        try {
            // A field counts as a detail list when its name contains this text or lowercase list.
            // For example, b2List matches the first test, blist matches the second, and table_name
            // matches neither.
            String listRule = "List";
            StringBuilder rootsql = new StringBuilder();

            // 企业客户号
            String corno = ReflectUtil.getMethod(this, "FCI_CORNO").toString();

            //获得当前类
            Class clazz = this.getClass();
            //获得当前类属性数组
            Field[] declaredFields = clazz.getDeclaredFields();
            //定义序列生成器  用于list子表 主表序列
            SequenceNoGetter seqGet = new SequenceNoGetter();

            // 开始准备列表
            if ("200".equals(this.getReponseCode())) {
                // Runs only when getReponseCode() returns "200". Calling equals on the literal
                // also copes with a null code. getDeclaredFields lists only fields declared on the
                // runtime class itself, not those inherited from OutBaseVo, and the JDK promises
                // no particular order, so list groups appear in whatever order that array gives.
                for (Iterator<Field> itor = Arrays.asList(declaredFields).iterator(); itor.hasNext(); ) {
                    Field field = itor.next();
                    String fieldName = field.getName();
                    // Any field whose name fails both tests is passed over here, which also skips
                    // the String fields and table_name.
                    if (!(fieldName.contains(listRule) || fieldName.contains("list")))
                        continue;

                    // ArrayList 为子节点，
                    ArrayList<DetailBase> detailList = (ArrayList<DetailBase>) ReflectUtil.getMethod(this, fieldName);
                    // This list's delete and inserts are gathered apart from sqlList, so a list
                    // where no item yields a statement adds nothing at all, not even a delete.
                    List<String> childsqlList = new ArrayList<String>();
                    // A list that was never set is skipped, so no delete is issued for it.
                    if (detailList == null)
                        continue;
                    else {

                        // Counts items that gave a statement, so the delete goes before the
                        // first of them.
                        int count = 0;
                        // Each item is handled on its own, so a failure on one item with
                        // NoDataException does not stop the rest of the list.
                        for (Iterator<DetailBase> detailItor = detailList.iterator(); detailItor.hasNext(); ) {
                            // Only NoDataException is caught per item; any other exception from
                            // the reflective setters or SQL building leaves this loop and ends the
                            // whole call through the outer catch.
                            try {
                                DetailBase base = detailItor.next();
                                // Overwrites whatever customer number the item held with the one
                                // read from this report before the loop, so every item in every
                                // list shares it.
                                ReflectUtil.setMethod(base, "FCI_CORNO", corno);
                                // Draws a new creditDetailNo value for each item before its SQL is
                                // built. An item that then throws NoDataException or yields an
                                // empty string has still used up a number. One sequence getter
                                // serves the whole call.
                                ReflectUtil.setMethod(base, "seq_no", seqGet.execute("creditDetailNo"));
                                // The result may be a statement, an empty string or null. Only a
                                // non-empty, non-null result is kept: with null, "".equals(null)
                                // is false, and then the null check fails.
                                String childSql = base.toSqlString();
                                // 仅仅加入有效语句，插入及删除
                                if (!"".equals(childSql) && childSql != null) {
                                    // Worked case: items A, B, C where A throws NoDataException, B
                                    // returns "" and C returns SQL give [C's delete, C's insert];
                                    // a later item D then adds only its insert. The delete is
                                    // always taken from the first item that produced a statement.
                                    if (count == 0)
                                        childsqlList.add(base.toDeleteSqlString());
                                    childsqlList.add(childSql);
                                    count++;
                                }
                            } catch (NoDataException e) {
                                // The item is dropped, but the loop goes on, and count stays
                                // unchanged so the delete can still come from a later item.
                                continue;
                            }
                        }
                        // 仅在有有效语句时加入
                        if (childsqlList.size() > 0)
                            sqlList.addAll(childsqlList);
                    }
                }
            }

            // A plain OutBaseVo receives this object's readable properties through
            // BeanUtils.copyProperties(destination, source), and the base class then builds the
            // log statement from those copied values. This step runs whatever the response code
            // is.
            OutBaseVo logObj = new OutBaseVo();
            BeanUtils.copyProperties(logObj, this);

            // Added after every detail group, so the log statement is always the final entry in
            // the returned list.
            sqlList.add(logObj.toLogSqlString());
            // Writes the whole list to standard output with print, not println, so no line break
            // follows it.
            System.out.print(sqlList.toString());
        } catch (Exception e) {
            // Any failure lands here, including a NoDataException raised outside the item loop.
            // The stack trace is printed first.
            e.printStackTrace();
            // The failure is rethrown wrapped in a plain Exception, so callers find the original
            // as its cause and never receive a partial list.
            throw new Exception(e);
        }
        return sqlList;
    }

    /**
     * Gives the report as a JSON string for display or logging.
     */
    @Override
    public String toString() {
        // fastjson serializes through the public getters, so the text covers every property that
        // has one, detail lists included. By fastjson's default, properties whose value is null
        // are left out.
        return JSONObject.toJSONString(this);
    }

}
