/*
 * Compares a company's current registry, staffing, credit and financial figures, read from the
 * Context, with previously stored values and writes warning rows to the loan-risk task table
 * through one prepared INSERT. execute reads every input, opens a connection from LifeDBAccess and
 * runs each check in turn. A check either calls insertRisk directly with a fixed level, or calls
 * matchRisk (graded on the change between two values) or matchRiskNew (graded on the new value
 * itself). Both helpers take YEL/ORA/RED thresholds from the riskList row whose pol_type matches
 * the indicator code. The statement and connection are released in the finally block.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 自动生成风险指标数据
 *
 */
public class RistWarningCalculatio extends LifeAction{
    /**
     * The twelve placeholders are bound in this order by insertRisk: customer, indicator code,
     * loan id, level, target, warning value, monitoring time, last time, last value, this time,
     * this value and risk flag.
     */
    private String insertSql = "INSERT INTO `fsp_loanrisk_warnin_task` " +
            "(`LRW_CORNO`, `LRW_TYPE`, `LRW_BANKID`, `LRW_LEVEL`, `LRW_TARGET`, `LRW_WARNVAL`, `LRW_RWTIME`, `LRW_LASTTIME`, `LRW_LASTVALUE`, `LRW_THISTIME`, `LRW_THISVALUE`, `LRW_ISRISK`) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");  // 当前时间格式
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    Calendar cal = Calendar.getInstance();
    /**
     * These three strings are computed once, when the instance is created, from the same Calendar
     * snapshot, so every check in one execute call shares the same timestamps.
     */
    String datetimeStr = timeFormat.format(cal.getTime());
    String datetimeDay = dayFormat.format(cal.getTime());
    /**
     * dateStr is a six-digit year-month value, used as the monitoring time of the fixed-level
     * registry warnings.
     */
    String dateStr = monthFormat.format(cal.getTime());

    /**
     * Runs every check in sequence against the same prepared statement, so one call can write
     * several rows. Both return points yield "0".
     */
    public String execute(Context context) throws GENEException {

        // blackToStr turns a missing value into "", so the equals comparisons below never run on
        // null.
        String corNo = blackToStr(context.getDataValue("FCI_CORNO"));               // 法人客户号
        String financeId = blackToStr(context.getDataValue("financeId"));		    // 贷款ID
        //存储A表工商信息
        String d2_entstatus = blackToStr(context.getDataValue("d2_entstatus"));     // 经营状态
        String d2_op = blackToStr(context.getDataValue("d2_op"));                   // 经营期限
        String d2_opscope = blackToStr(context.getDataValue("d2_opscope"));         // 经营范围
        String b2list = blackToStr(context.getDataValue("b2list"));                 // 股东
        String c2list = blackToStr(context.getDataValue("c2list"));                 // 登记备案信息
        String d2_kjsbrs = blackToStr(context.getDataValue("d2_kjsbrs"));           // 人数
        //A表经营指标及家庭负债数据
        String blist = blackToStr(context.getDataValue("blist"));                   // 经营指标
        String clist = blackToStr(context.getDataValue("clist"));                   // 财务数据
        String nlist = blackToStr(context.getDataValue("nlist"));                   // 财务数据
        String olist = blackToStr(context.getDataValue("olist"));                   // 财务数据
        // 时间戳
        String time_last_year_caiwu = blackToStr(context.getDataValue("time_last_year_caiwu"));		                // 上一年年报时间
        String time_current_year_caiwu = blackToStr(context.getDataValue("time_current_year_caiwu"));		            // 本年度查询时间
        String time_zcfzb_current_month = blackToStr(context.getDataValue("time_zcfzb_current_month"));		            // 资产负债表 当前月份
        // 存储历史联动数据
        String time_current_year_caiwu_old = blackToStr(context.getDataValue("time_current_year_caiwu_old"));           // 本年度查询时间
        String time_zcfzb_current_month_old = blackToStr(context.getDataValue("time_zcfzb_current_month_old"));         // 资产负债表 当前月份
        // These six values are cast without blackToStr, so they can be null, and the conditions
        // before each matchRiskNew call test for that.
        String pba_creditScore = (String)context.getDataValue("pba_creditScore");                                        // 最新信用卡评分
        String pba_smloanfanbalance = (String)context.getDataValue("pba_smloanfanbalance");                             // 最新小微企业贷款余额
        String pba_smprofanbalance = (String)context.getDataValue("pba_smprofanbalance");                               // 最新小微企业经营性贷款余额
        // 存储历史联动数据
        String pba_creditScore_old = (String)context.getDataValue("pba_creditScore_old");                               // 历史信用卡评分
        String pba_smloanfanbalance_old = (String)context.getDataValue("pba_smloanfanbalance_old");                     // 历史小微企业贷款余额
        String pba_smprofanbalance_old = (String)context.getDataValue("pba_smprofanbalance_old");                       // 历史小微企业经营性贷款余额

        // 风险指标指标表
        IndexedCollection riskList = (IndexedCollection)context.getDataElement("riskList");

        // The connection is taken before the try so that the finally block can release it whatever
        // the checks do.
        Connection goalConnection = LifeDBAccess.getConnection();
        PreparedStatement goalInsertPstm = null;
        try {
            // 插入语句
            goalInsertPstm = goalConnection.prepareStatement(this.insertSql);
            //一.相关财务指标

            //A表工商信息
            System.out.println("--------------eeeee-------------" + d2_entstatus + corNo);
            String d2_entstatus_old = blackToStr(context.getDataValue("d2_entstatus_old"));                 // 经营状态
            // A row is written only when the status differs from the stored one and the new text
            // contains the closed-business marker. It then gets level RED and isRisk "1", and
            // every value column stays null.
            if (!d2_entstatus.equals(d2_entstatus_old)){//经营状态
                if (d2_entstatus.indexOf("停业") >= 0) {
                    insertRisk(goalInsertPstm, corNo, "MANSTATUS", financeId, "RED", null, null, dateStr,
                            null, null, null, null, "1");
                }
            }
            System.out.println("--------------fffff-------------" + d2_op+corNo);
            String d2_op_old = blackToStr(context.getDataValue("d2_op_old"));                                 //经营期限
            if (!d2_op.equals(d2_op_old)){
                // The term is split at the first separator character, and the text after it is
                // read as the yyyy-MM-dd end date. A value with no separator, or with nothing
                // after it, is not checked.
                if(d2_op.indexOf("至") >= 0){
                    String d2_op_enddate = d2_op.substring(d2_op.indexOf("至") + 1);
                    if(!"".equals(d2_op_enddate)){//结束日期不为空
                        try {
                            Date sysDate = new Date();
                            String sysDateStr = dayFormat.format(sysDate);
                            // Formatting today and parsing it back drops the time of day. Because
                            // before is strict, an end date equal to today does not count as
                            // expired.
                            Date startDate = dayFormat.parse(sysDateStr);//系统日期
                            Date date = dayFormat.parse(d2_op_enddate); //结束日期
                            if(date.before(startDate)){
                                insertRisk(goalInsertPstm, corNo, "BUSTERM", financeId, "RED", null, null, dateStr,
                                        null, null, null, null, "1");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            String d2_opscope_old = blackToStr(context.getDataValue("d2_opscope_old"));  //经营范围
            // A change is flagged only when a previous value exists. The first value ever stored
            // therefore never raises this YEL row. The holder and registration checks below follow
            // the same rule.
            if (!d2_opscope.equals(d2_opscope_old)&& !d2_opscope_old.equals("")){
                insertRisk(goalInsertPstm, corNo, "MANRANGE", financeId, "YEL", null, null, dateStr,
                        null, null, null, null, "1");
            }
            String b2list_old = blackToStr(context.getDataValue("b2list_old"));  //股东
            if (!b2list.equals(b2list_old) && !b2list_old.equals("")){
                insertRisk(goalInsertPstm, corNo, "HOLDER", financeId, "YEL", null, null, dateStr,
                        null, null, null, null, "1");
            }
            String c2list_old = blackToStr(context.getDataValue("c2list_old"));  //登记备案信息
            if (!c2list.equals(c2list_old)&& !c2list_old.equals("")){
                insertRisk(goalInsertPstm, corNo, "DJGINFO", financeId, "YEL", null, null, dateStr,
                        null, null, null, null, "1");
            }
            // A表人员数量
            String d2_kjsbrs_old;
            // Only a fall in headcount is graded. The old count is passed as the base, so old 50
            // and new 40 give (50-40)/50 = 0.20, which becomes 20.
            if((d2_kjsbrs_old = blackToStr(context.getDataValue("d2_kjsbrs_old"))) != null && !"".equals(d2_kjsbrs_old) &&
                    d2_kjsbrs != null && !"".equals(d2_kjsbrs)
                    && !d2_kjsbrs_old.equals("") && !d2_kjsbrs.equals("")
                    && Integer.parseInt(d2_kjsbrs_old) > Integer.parseInt(d2_kjsbrs)){
                matchRisk(d2_kjsbrs_old,d2_kjsbrs,riskList,"COMCOUNT",goalInsertPstm,corNo,financeId,dateStr,null,null);
            }
            // 信用卡
            if ("".equals(pba_creditScore_old) || pba_creditScore_old == null || !pba_creditScore_old.equals(pba_creditScore)){
                matchRiskNew(pba_creditScore_old,pba_creditScore,riskList,"CDSCOUNT",goalInsertPstm,corNo,financeId,datetimeDay);
            }
            // 小微企业贷款余额
            if ("".equals(pba_smloanfanbalance_old) || pba_smloanfanbalance_old == null || !pba_smloanfanbalance_old.equals(pba_smloanfanbalance)){
                matchRiskNew(pba_smloanfanbalance_old,pba_smloanfanbalance,riskList,"ASFCOUNT",goalInsertPstm,corNo,financeId,datetimeDay);
            }
            // 小微企业经营性贷款余额
            if ("".equals(pba_smprofanbalance_old) || pba_smprofanbalance_old == null || !pba_smprofanbalance_old.equals(pba_smprofanbalance)){
                matchRiskNew(pba_smprofanbalance_old,pba_smprofanbalance,riskList,"AFGCOUNT",goalInsertPstm,corNo,financeId,datetimeDay);
            }
            // The first element of the blist array supplies beginVal and beginTime, the second
            // supplies endVal and endTime, and any later elements are ignored. With fewer than two
            // elements endVal stays "" and no row is written.
            String blist_old = blackToStr(context.getDataValue("blist_old")); //经营指标
            if (!blist.equals(blist_old)){
                JSONArray blistArr = JSONArray.fromObject(blist);
                String endVal = "";
                String beginVal = "";
                String endTime = "";
                String beginTime = "";
                for (int i = 0; i < blistArr.size(); i++) {//大于2个才取。相当于修改过
                    JSONObject tempJ = blistArr.getJSONObject(i);
                    if (i==0){
                        beginVal = blackToStr(tempJ.get("b_sbrs"));
                        beginTime = blackToStr(tempJ.get("b_deposit_month"));
                    }else{
                        endVal = blackToStr(tempJ.get("b_sbrs"));
                        endTime = blackToStr(tempJ.get("b_deposit_month"));
                        break;
                    }
                }
                // The check runs only when the second count is larger than the first. The second
                // count is passed as matchRisk's base, so 40 then 50 gives (50-40)/50 = 0.20,
                // which becomes 20, stamped with the first entry's month.
                if(endVal != null && !"".equals(endVal) && beginVal != null && !"".equals(beginVal)
                        && !beginVal.equals("") && !endVal.equals("") && Integer.parseInt(endVal) > Integer.parseInt(beginVal)){
                    matchRisk(endVal,beginVal,riskList,"SOCCOUNT",goalInsertPstm,corNo,financeId,beginTime,endTime,beginTime);
                }
            }
            // Each period key is a year value followed by the balance-sheet month. The current key
            // is compared with the key stored from the previous run.
            String lastYTime = time_last_year_caiwu + time_zcfzb_current_month;//上一年年报时间
            String currentTime = time_current_year_caiwu + time_zcfzb_current_month;//本年度查询时间
            String lastTime = time_current_year_caiwu_old + time_zcfzb_current_month_old ;

            // The financial indicators are recomputed only when the period key changed. Inside
            // this block the method returns "0" early, and the finally block still runs.
            if(!currentTime.equals(lastTime)){//只有当查询的时间与上次不一致时再去计算
                JSONArray clistArr = JSONArray.fromObject(clist);
                JSONObject zclist = new JSONObject();   //资产总计
                JSONObject syzlist = new JSONObject();   //所有者权益合计
                JSONObject fzlist = new JSONObject();   //负债合计
                // Rows are picked by their c_cn_name. If a name repeats, the last match wins. If a
                // name is absent, the empty JSONObject yields "" and that indicator is skipped.
                for (int i = 0; i < clistArr.size(); i++) {//从clist里面筛取3个有用的数据
                    JSONObject tempJ = clistArr.getJSONObject(i);
                    if ("资产总计".equals(tempJ.get("c_cn_name"))){
                        zclist = tempJ;
                    }else if("所有者权益合计".equals(tempJ.get("c_cn_name"))){
                        syzlist = tempJ;
                    }else if("负债合计".equals(tempJ.get("c_cn_name"))){
                        fzlist = tempJ;
                    }
                }
                // Thousands separators are removed before parsing, so "1,234.5" becomes "1234.5".
                String c_cur_zqzj = blackToStr(zclist.get("c_current_qmye")).replace(",", "");   //资产总计
                String c_last_zqzj = blackToStr(zclist.get("c_last_time_qmye")).replace(",", "");   //资产总计

                if(!c_cur_zqzj.equals("") && !c_last_zqzj.equals("")){
                    // For total assets a fall is graded. A rise or an unchanged value still writes
                    // a row with isRisk "0", no level and both periods and values, so each run
                    // leaves a record.
                    if(Double.parseDouble(c_last_zqzj) > Double.parseDouble(c_cur_zqzj)){
                        matchRisk(c_last_zqzj,c_cur_zqzj,riskList,"ASSCOUNT",goalInsertPstm,corNo,financeId,currentTime,lastYTime,currentTime);
                    }else{
                        insertRisk(goalInsertPstm, corNo, "ASSCOUNT", financeId, null, null, null, null,
                                lastYTime, c_last_zqzj, currentTime, c_cur_zqzj, "0");
                    }
                }
                String c_cur_syzqy = blackToStr(syzlist.get("c_current_qmye")).replace(",", "");   //所有者权益合计
                String c_last_syzqy = blackToStr(syzlist.get("c_last_time_qmye")).replace(",", "");   //所有者权益合计

                if(!c_cur_syzqy.equals("") && !c_last_syzqy.equals("")){
                    if(Double.parseDouble(c_last_syzqy) > Double.parseDouble(c_cur_syzqy)){
                        matchRisk(c_last_syzqy,c_cur_syzqy,riskList,"EQUCOUNT",goalInsertPstm,corNo,financeId,currentTime,lastYTime,currentTime);
                    }else{
                        insertRisk(goalInsertPstm, corNo, "EQUCOUNT", financeId, null, null, null, null,
                                lastYTime, c_last_syzqy, currentTime, c_cur_syzqy, "0");
                    }
                }
                String c_cur_fzhj = blackToStr(fzlist.get("c_current_qmye")).replace(",", "");   //负债合计
                String c_last_fzhj = blackToStr(fzlist.get("c_last_time_qmye")).replace(",", "");   //负债合计

                if(!c_cur_fzhj.equals("") && !c_last_fzhj.equals("")){
                    // For liabilities the direction is reversed: a rise is graded. matchRisk's
                    // DEBCOUNT branch computes (current - last)/last, so last 200 and current 250
                    // give 0.25, which becomes 25.
                    if(Double.parseDouble(c_cur_fzhj) > Double.parseDouble(c_last_fzhj)){
                        matchRisk(c_last_fzhj,c_cur_fzhj,riskList,"DEBCOUNT",goalInsertPstm,corNo,financeId,currentTime,lastYTime,currentTime);
                    }else{
                        insertRisk(goalInsertPstm, corNo, "DEBCOUNT", financeId, null, null, null, null,
                                lastYTime, c_last_fzhj, currentTime, c_cur_fzhj, "0");
                    }
                }

                JSONArray nlistArr = JSONArray.fromObject(nlist);
                JSONObject yelist = new JSONObject();   //营业收入
                JSONObject jlrlist = new JSONObject();  //净利润
                for (int i = 0; i < nlistArr.size(); i++) {//从nlist里面筛取2个有用的数据
                    JSONObject tempK = nlistArr.getJSONObject(i);
                    if ("营业收入".equals(tempK.get("n_cn_name"))){
                        yelist = tempK;
                    }else if("净利润".equals(tempK.get("n_cn_name"))){
                        jlrlist = tempK;
                    }
                }
                String n_cur_yysr = blackToStr(yelist.get("n_current_qmye")).replace(",", "");   //营业收入
                String n_last_yysr = blackToStr(yelist.get("n_last_time_qmye")).replace(",", "");   //营业收入

                if(!n_cur_yysr.equals("") && !n_last_yysr.equals("")){
                    // Operating income and net profit follow the assets rule: a fall goes to
                    // matchRisk and anything else writes a row with isRisk "0".
                    if(Double.parseDouble(n_last_yysr) > Double.parseDouble(n_cur_yysr)){
                        matchRisk(n_last_yysr,n_cur_yysr,riskList,"BUSCOUNT",goalInsertPstm,corNo,financeId,currentTime,lastYTime,currentTime);
                    }else{
                        insertRisk(goalInsertPstm, corNo, "BUSCOUNT", financeId, null, null, null, null,
                                lastYTime, n_last_yysr, currentTime, n_cur_yysr, "0");
                    }

                }
                String n_cur_jlr = blackToStr(jlrlist.get("n_current_qmye")).replace(",", "");   //净利润
                String n_last_jlr = blackToStr(jlrlist.get("n_last_time_qmye")).replace(",", "");   //净利润

                if(!n_cur_jlr.equals("") && !n_last_jlr.equals("")){
                    if(Double.parseDouble(n_last_jlr) > Double.parseDouble(n_cur_jlr)){
                        matchRisk(n_last_jlr,n_cur_jlr,riskList,"PROCOUNT",goalInsertPstm,corNo,financeId,currentTime,lastYTime,currentTime);
                    }else {
                        insertRisk(goalInsertPstm, corNo, "PROCOUNT", financeId, null, null, null, null,
                                lastYTime, n_last_jlr, currentTime, n_cur_jlr, "0");
                    }
                }

                JSONArray olistArr = JSONArray.fromObject(olist);
                JSONObject zcfzlist = new JSONObject();   //资产负债率
                for (int i = 0; i < olistArr.size(); i++) {//从olist里面筛取资产负债率
                    JSONObject tempL = olistArr.getJSONObject(i);
                    if ("资产负债率".equals(tempL.get("o_cn_name"))){
                        zcfzlist = tempL;
                    }
                }
                // Percent signs are stripped. matchRisk grades LIACOUNT as a plain difference in
                // points, so last 45.5 and current 52.3 give 6.8, truncated to 6.
                String o_cur_zcfz = blackToStr(zcfzlist.get("o_current_index")).replace("%", "");   //资产负债率
                String o_last_zcfz = blackToStr(zcfzlist.get("o_last_time_index")).replace("%", "");   //资产负债率

                if(!o_cur_zcfz.equals("") && !o_last_zcfz.equals("")){
                    if(Double.parseDouble(o_cur_zcfz) > Double.parseDouble(o_last_zcfz)){
                        matchRisk(o_last_zcfz,o_cur_zcfz,riskList,"LIACOUNT",goalInsertPstm,corNo,financeId,currentTime,lastYTime,currentTime);
                    }else{
                        insertRisk(goalInsertPstm, corNo, "LIACOUNT", financeId, null, null, null, null,
                                lastYTime, o_last_zcfz, currentTime, o_cur_zcfz, "0");
                    }
                }
                return "0";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            LifeDBAccess.cleanResources(goalInsertPstm);
            LifeDBAccess.releaseConnection(goalConnection);
        }
        return "0";
    }


    /**
     * Returns "" for null and toString() for anything else, so callers can compare and test
     * emptiness without null checks.
     */
    private String blackToStr(Object obj){
        String tempStr = "";
        if(obj != null){
            tempStr = obj.toString();
        }
        return tempStr;
    }

    /**
     * endVal is the base (the denominator) and beginVal the compared value. If the base parses to
     * zero, nothing is divided, i stays 0 and the row is written with isRisk "0". Callers make
     * sure both strings are non-empty before calling.
     */
    private void matchRisk(String endVal,String beginVal,IndexedCollection riskList,String polType,PreparedStatement goalInsertPstm,
                              String corNo,String financeId,String rwTime,String endTime,String beginTime) throws GENEException {
        int i = 0;
        String level = "";
        String warnValue = "";
        if(Double.parseDouble(endVal) != 0){//除数不能为0
            BigDecimal endNum = new BigDecimal(endVal);
            BigDecimal beginNum = new BigDecimal(beginVal);
            if("DEBCOUNT".equals(polType)){
                // The ratio keeps two decimals rounded toward zero, so the result is a whole
                // percent: base 3 and value 4 give 1/3, then 0.33, then 33.
                i = beginNum.subtract(endNum).divide(endNum, 2, RoundingMode.DOWN).
                        multiply(new BigDecimal("100")).intValue();
            }else if("LIACOUNT".equals(polType)){
                // Here the change is an absolute difference, and intValue drops the fraction.
                i = beginNum.subtract(endNum).intValue();
            }else{
                // In the default formula the sign depends on direction. The following abs makes i
                // a magnitude, so a 20 percent fall and a 20 percent rise grade alike.
                i = endNum.subtract(beginNum).divide(endNum, 2, RoundingMode.DOWN).
                        multiply(new BigDecimal("100")).intValue();
            }

            i = Math.abs(i);
            System.out.println("-------------------------------ccc" + i + financeId);
            // Only the first row whose pol_type matches and whose apr_value is non-empty is used,
            // because every path inside that branch ends in break.
            for (int j = 0; j < riskList.size(); j++) {
                KeyedCollection kcoll = (KeyedCollection)riskList.getElementAt(j);
                if (polType.equals(blackToStr(kcoll.getDataValue("pol_type")))
                        && !"".equals(blackToStr(kcoll.getDataValue("apr_value")))//预警值不为空
                        ){
                    // villName and floorNum supply the orange and red thresholds. All three must
                    // hold integer strings, or parseInt throws.
                    int yel = Integer.parseInt((String)kcoll.getDataValue("apr_value"));
                    int ora = Integer.parseInt((String)kcoll.getDataValue("villName"));
                    int red = Integer.parseInt((String)kcoll.getDataValue("floorNum"));
                    System.out.println("-------------------------------ddd" + yel + financeId);
                    //判断是否小于最小值
                    String minValueStr;
                    // If the base value is below cardMin, the search stops with no level, and a
                    // row with isRisk "0" is still written. This floor is skipped for LIACOUNT.
                    if(!"LIACOUNT".equals(polType) && (minValueStr = (String)kcoll.getDataValue("cardMin")) != null
                            && !"".equals(minValueStr)){
                        BigDecimal minValue = new BigDecimal(minValueStr);
                        if(endNum.compareTo(minValue) == -1){
                            break;//结束循环
                        }
                    }
                    // The bands are [yel, ora) for YEL, [ora, red) for ORA and red or more for
                    // RED. With 10, 20 and 30, an i of 25 gives ORA with warning value "20".
                    if(i >= yel && i < ora){

                        level = "YEL";
                        warnValue = String.valueOf(yel);
                        break;//结束循环
                    }else if(i >= ora && i < red){
                        level = "ORA";
                        warnValue = String.valueOf(ora);
                        break;
                    }else if(i >= red){
                        level = "RED";
                        warnValue = String.valueOf(red);
                        break;
                    }
                    // A value below the yellow threshold also ends the search, leaving level
                    // empty.
                    break;
                }
            }
        }
        // isRisk is "1" exactly when some band was matched.
        String isRisk;
        if(!level.equals("")){
            isRisk = "1";
        }else{
            isRisk = "0";
        }
        // target holds i as text. The base pair goes into the last time and value columns, and the
        // compared pair into the this time and value columns.
        insertRisk(goalInsertPstm,corNo,polType,financeId,level,String.valueOf(i),warnValue,rwTime,
                endTime,endVal,beginTime,beginVal,isRisk);
    }

    /**
     * 向fsp_loanrisk_warnin_task中插入数据
     * @param goalInsertPstm
     * @param corNo 法人客户号
     * @param polType 风险指标代码
     * @param financeId 贷款ID
     * @param level 预警等级
     * @param target 预警指标
     * @param warnValue 预警值
     * @param rwTime 风险监测时间
     * @param endTime 上一年报时间
     * @param endVal 上一年报数值
     * @param beginTime 最新年报时间
     * @param beginVal 最新年报数值
     * @param isRisk 是否存在风险
     */
    private void insertRisk(PreparedStatement goalInsertPstm, String corNo, String polType, String financeId,
                               String level, String target, String warnValue, String rwTime, String endTime,
                                String endVal, String beginTime, String beginVal,String isRisk){
        // Binds all twelve parameters in order and executes at once. A failure is printed and
        // swallowed, so the caller goes on to its next check.
        try {
            goalInsertPstm.setString(1,corNo);
            goalInsertPstm.setString(2,polType);
            goalInsertPstm.setString(3,financeId);
            goalInsertPstm.setString(4,level);
            goalInsertPstm.setString(5,target);
            goalInsertPstm.setString(6,warnValue);
            goalInsertPstm.setString(7,rwTime);
            goalInsertPstm.setString(8,endTime);
            goalInsertPstm.setString(9,endVal);
            goalInsertPstm.setString(10,beginTime);
            goalInsertPstm.setString(11,beginVal);
            goalInsertPstm.setString(12,isRisk);
            goalInsertPstm.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grades the new value (beginVal) directly against the thresholds rather than a change. The
     * old value (endVal) is used only for the credit-score minimum. Thresholds are parsed as
     * BigDecimal, so decimals are accepted. Monitoring time is the day string, and all time and
     * value columns stay null.
     */
    private void matchRiskNew(String endVal, String beginVal, IndexedCollection riskList, String polType,
                                  PreparedStatement goalInsertPstm, String corNo, String financeId,
                                  String rwTime) throws GENEException {
        String level = "";
        String warnValue = "";
        BigDecimal beginNum = null;
        for (int j = 0; j < riskList.size(); j++) {
            KeyedCollection kcoll = (KeyedCollection)riskList.getElementAt(j);
            if (polType.equals(blackToStr(kcoll.getDataValue("pol_type")))){
                String yelParam = (String)kcoll.getDataValue("apr_value");//预警值
                String oraParam = (String)kcoll.getDataValue("villName");
                String redParam = (String)kcoll.getDataValue("floorNum");
                // A matching row with any empty threshold is passed over, and the search moves on
                // to the next row with the same code.
                if(yelParam != null && !"".equals(yelParam)
                        && oraParam != null && !"".equals(oraParam)
                        && redParam != null && !"".equals(redParam)) {
                    BigDecimal yel = new BigDecimal(yelParam);
                    BigDecimal ora = new BigDecimal(oraParam);
                    BigDecimal red = new BigDecimal(redParam);
                    //判断是否小于最小值
                    String minValueStr;
                    BigDecimal minValue;
                    BigDecimal endNum;
                    //信用卡预警
                    if("CDSCOUNT".equals(polType) && (minValueStr = (String) kcoll.getDataValue("cardMin")) != null
                            && !"".equals(minValueStr) && endVal != null && !"".equals(endVal)){
                        endNum = new BigDecimal(endVal);
                        minValue = new BigDecimal(minValueStr);
                        if (endNum.compareTo(minValue) == -1) {
                            break;//结束循环
                        }
                    }
                    // When the new value is empty, this row cannot grade it, so the loop continues
                    // to the next matching row.
                    if(beginVal != null && !"".equals(beginVal)){
                        beginNum = new BigDecimal(beginVal);
                        // The bands match matchRisk's. With 100, 200 and 300, a new value of 350
                        // gives RED with warning value "300".
                        if(beginNum.compareTo(yel) >= 0 && beginNum.compareTo(ora) == -1) {
                            level = "YEL";
                            warnValue = String.valueOf(yel);
                            break;//结束循环
                        }else if(beginNum.compareTo(ora) >= 0 && beginNum.compareTo(red) == -1){
                            level = "ORA";
                            warnValue = String.valueOf(ora);
                            break;
                        }else if(beginNum.compareTo(red) >= 0){
                            level = "RED";
                            warnValue = String.valueOf(red);
                            break;
                        }
                        // A value below yellow ends the search with no level, but beginNum is
                        // already set, so the target column still records it.
                        break;
                    }
                }
            }
        }
        // As in matchRisk, the flag follows whether a level was assigned.
        String isRisk;
        if(!level.equals("")){
            isRisk = "1";
        }else{
            isRisk = "0";
        }
        // If no row set beginNum, the target column is left null.
        insertRisk(goalInsertPstm,corNo,polType,financeId,level, beginNum == null ? null : String.valueOf(beginNum),warnValue,rwTime,
                null,null,null,null,isRisk);
    }
}
