/*
 * Decides whether a lease account counts as overdue by summing, over rows of a configured
 * collection, the days each repayment date falls after its bill date. The three setters supply the
 * collection name and the two row keys, and they must be set before execute runs. It returns "1"
 * when the total exceeds 30 days, and "0" otherwise.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 金融租赁逾期判断
 */
public class RentOverDueAction extends LifeAction {
    private String iCollName;
    private String repaymentDate; //还款日期
    private String billDate;//账单日

    public String execute(Context cArg) throws GENEException {
        try {
            String rd;
            String bd;
            IndexedCollection icoll;
            KeyedCollection kcoll;
            int overDueDays = 0;
            int overDueDaySum = 0;

            icoll = (IndexedCollection) cArg.getDataElement(iCollName);
            // An empty collection returns "0" at once.
            if (icoll.size() == 0) return "0";
            // Dashes are stripped below, so both yyyy-MM-dd and yyyyMMdd values parse with this
            // one pattern.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMdd");
            for (int i = 0; i < icoll.size(); i++) {
                //判断逾期 实际还款日期 与 账单日 天数差 累加计算逾期
                kcoll = (KeyedCollection) icoll.getElementAt(i);
                rd = (String) kcoll.get(repaymentDate);
                bd = (String) kcoll.get(billDate);
                // Rows without a bill date or without a repayment date add nothing.
                if (bd == null || "".equals(bd) || rd == null || "".equals(rd)){
                    continue;
                }else {
                    rd = rd.replaceAll("-","");
                    bd = bd.replaceAll("-","");
                    try {
                        long longBd = sdf.parse(bd).getTime();
                        long longRd = sdf.parse(rd).getTime();
                        // A repayment on or before the bill date adds nothing; only late rows
                        // count.
                        if (longRd <= longBd){
                            continue;
                        }else {
                            // The millisecond gap is divided by 86,400,000 and truncated to whole
                            // days. For example, a repayment three days after its bill date adds
                            // 3.
                            overDueDays = (int)((longRd-longBd)/(1000*60*60*24));
                            overDueDaySum = overDueDaySum+overDueDays;
                        }
                    } catch (ParseException e) {
                        Trace.logError("LifeAction", e.getMessage(), e);
                        throw new TranFailException("RZPT90006", "金融租赁逾期判断异常", false);
                    }
                }
            }
            // The limit is on the running total, not on a single row: rows of 20 and 15 days give
            // 35 and return "1", while a total of exactly 30 returns "0".
            if (overDueDaySum>30) return "1";//累计逾期

        } catch (GENEException empe) {
            Trace.logError("LifeAction", empe.getMessage(), empe);
            throw new TranFailException("RZPT90006", "金融租赁逾期判断异常", false);
        }
        return "0";//没逾期

    }

    public void setICollName(String iCollName) {
        this.iCollName = iCollName;
    }

    public void setRepaymentDate(String repaymentDate) {
        this.repaymentDate = repaymentDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }
}
