/*
 * Marks each row of a context collection with a reminder flag and a working-day count, based on
 * the working days elapsed since the row's optime. execute reads four day limits from the context,
 * then picks a rule for each row by its opStt. Statuses "12" and "23" record days past a limit,
 * while "10", "20" and "28" either set flag "0" or record days left. iCollName must be set through
 * setICollName before execute runs.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.util.WeekdayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RentReqHintAction extends LifeAction {
    /**
     * Name of the IndexedCollection in the context whose rows are updated in place.
     */
    private String iCollName;
    @SuppressWarnings("ConstantConditions")
    @Override
    public String execute(Context context) throws GENEException {
        try {
            //获取当前日期
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//日期格式化
            String currDate =dateFormat.format(date);
            //转换系统业务参数
            int frMaxAttStayTime = Integer.parseInt((String) context.getDataValue("frMaxAttStayTime"));
            int frMaxAuditStayTime = Integer.parseInt((String) context.getDataValue("frMaxAuditStayTime"));
            int attHintTime = Integer.parseInt((String) context.getDataValue("attHintTime"));
            int auditHintTime = Integer.parseInt((String) context.getDataValue("auditHintTime"));
            //获取集合
            IndexedCollection collection = (IndexedCollection) context.getDataElement(iCollName);
            // An empty collection returns "1" and changes nothing. Otherwise every row is visited
            // and "0" is returned.
            if(collection.size() == 0){
                return "1";
            }
            for(int i =0; i < collection.size(); i++){
                // Every branch calls opStt.equals, so each row needs a non-null opStt.
                String opStt = (String)((KeyedCollection)collection.getElementAt(i)).getDataValue("opStt");
                //计算时间
                String optime = (String)((KeyedCollection)collection.getElementAt(i)).getDataValue("optime");
                int workDayNum = 0;
                // optime must begin with eight characters in yyyyMMdd form, regrouped here as
                // yyyy-MM-dd. A shorter value throws StringIndexOutOfBoundsException.
                String workDate = optime.substring(0,4)+"-"+optime.substring(4,6)+"-"+optime.substring(6,8);
                //获取两个日期之间的工作日天数
                workDayNum = WeekdayUtil.getWorkDay(workDate, currDate);
                //如果关注过期，直接保存过期时间，跳过下一步
                if(opStt.equals("12")){
                    ((KeyedCollection)collection.getElementAt(i)).setDataValue("overFlag","2");
                    // For example, with frMaxAttStayTime 10 and 12 working days elapsed, overTime
                    // is 2.
                    int overDay = workDayNum - frMaxAttStayTime;
                    ((KeyedCollection)collection.getElementAt(i)).setDataValue("overTime",overDay);
                    continue;
                }
                //如果审核过期，直接保存过期时间，跳过下一步
                if(opStt.equals("23")){
                    ((KeyedCollection)collection.getElementAt(i)).setDataValue("overFlag","2");
                    // Same rule as status "12" but against frMaxAuditStayTime: with a limit of 15
                    // and 17 days elapsed, overTime is 2.
                    int overDay = workDayNum - frMaxAuditStayTime;
                    ((KeyedCollection)collection.getElementAt(i)).setDataValue("overTime",overDay);
                    continue;
                }
                //计算提醒日期
                if(opStt.equals("10")){
                    //关注提醒
                    int noticeWorkDay = frMaxAttStayTime-attHintTime; //通知工作日
                    // noticeWorkDay is the limit minus the hint lead time, for example 10 - 3 = 7.
                    // When compareWeekday returns true, the row gets flag "0" and an empty
                    // overTime.
                    if(WeekdayUtil.compareWeekday(workDate,currDate,noticeWorkDay)){
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overFlag","0");
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overTime","");
                    }else {
                        // For example, 8 working days elapsed against a limit of 10 leaves 2.
                        // overTime is stored as an int here but as a string in the flag "0" case.
                        int remainWorkDay = frMaxAttStayTime - workDayNum; //剩余工作日
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overFlag","1");
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overTime",remainWorkDay);
                    }
                    continue;
                }
                // Statuses "20" and "28" share the audit limits. Rows with any other status fall
                // through the loop unchanged.
                if(opStt.equals("20")||opStt.equals("28")){
                    //审核提醒
                    int noticeWorkDay = frMaxAuditStayTime -auditHintTime; //通知工作日
                    if(WeekdayUtil.compareWeekday(workDate,currDate,noticeWorkDay)){
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overFlag","0");
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overTime","");
                    }else {
                        int remainWorkDay = frMaxAuditStayTime - workDayNum; //剩余工作日
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overFlag","1");
                        ((KeyedCollection)collection.getElementAt(i)).setDataValue("overTime",remainWorkDay);
                    }
                    continue;
                }
            }
            return "0";
        } catch (GENEException e){
            Trace.logError("LifeAction", e.getMessage(), e);
            throw new TranFailException("RZPT90007", "租赁关注审核超时提醒判断出错",false);
        }
    }

    public void setICollName(String iCollName) {
        this.iCollName = iCollName;
    }
}
