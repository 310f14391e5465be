/*
 * Computes the next run date of a weekly, monthly or daily schedule from context values. It stores
 * the result as a yyyyMMdd string, or as "00000000" once the date passes the end date. The base
 * day is the start date if that is still ahead, otherwise tomorrow. The cycle then moves the base
 * day forward to the wanted weekday or day of the month.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>计算定投日程安排的下次执行时间</p>
 *
 */
public class CountScheduleNextDate extends LifeAction {

    /**
     * 定投周期类型。1-按周；2-按月；其他-按日；
     */
    private String cycleField = null;

    /**
     * 每月每日。
     */
    private String monthDayField = null;

    /**
     * 每周每日。（取值1－7，表示周日至周六）；
     */
    private String weekDayField = null;

    /**
     * 生效日期。
     */
    private String startDateField = null;

    /**
     * 终止日期。
     */
    private String endDateField = null;
    

    /**
     * 计算的下次执行日期
     */
    private String nextDateField = null;

    /**
     * <p>功能说明：计算下次定投日程，超过终止日期时为00000000</p>
     * @param context Context对象
     * @throws GENEException GENEException
     * @return ACTION_SUCCESS=0
     */
    public String execute(Context context) throws GENEException {
        // The configured fields are context keys; startDate and endDate are yyyyMMdd strings.
        String cycle = (String) context.get(cycleField);
        String monthDay = (String) context.get(monthDayField);
        String weekDay = (String) context.get(weekDayField);
        String startDate = (String) context.get(startDateField);
        String endDate = (String) context.get(endDateField);
        
        try{
            Calendar todayCalendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // Cloned from today and then reset to the start date at midnight, so a start date
            // equal to today counts as already passed and the base becomes tomorrow.
            Calendar startCalendar = (Calendar) todayCalendar.clone();
            startCalendar.setTime(formatter.parse(startDate));
            
            // 生效日期未到则从生效日期起算，否则从明天起算
            Calendar compareCalendar = null;
            if (todayCalendar.compareTo(startCalendar) < 0) {
                compareCalendar = startCalendar;
            } else {
                todayCalendar.add(Calendar.DAY_OF_MONTH, 1);
                compareCalendar = todayCalendar;
            }

            
            Calendar nextCalendar = (Calendar) compareCalendar.clone();
            
            if ("1".equals(cycle)) { // 按每周周几定投
                
                // Moves to the given weekday within the same calendar week, which may fall before
                // the base day. Example: a base day on a Wednesday with weekDay 2 (Monday) lands
                // on the prior Monday, so 7 days are added to reach the next Monday.
                nextCalendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(weekDay));
                
                if (compareCalendar.compareTo(nextCalendar) > 0) {
                    nextCalendar.add(Calendar.DAY_OF_MONTH, 7);
                }
                
                
            } else if ("2".equals(cycle)) { // 按每月几号定投
                // Example: a base day of the 20th with monthDay 15 gives the 15th of the same
                // month, which is earlier, so one month is added; a monthDay on or after the base
                // day is kept as is.
                nextCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(monthDay));
                
                if (compareCalendar.compareTo(nextCalendar) > 0) {
                    nextCalendar.add(Calendar.MONTH, 1);
                }
            }
            
            // Any other cycle value runs daily, so the base day itself becomes the next date.
            String nextDate = formatter.format(nextCalendar.getTime());
            // yyyyMMdd strings compare lexically in date order; a next date equal to the end date
            // is still kept.
            if (nextDate.compareTo(endDate) > 0) {
                nextDate = "00000000";
            }
            context.put(nextDateField, nextDate);

        } catch (Exception e){
            // Parse failures, bad numbers and missing values are all logged and wrapped in a
            // GENEException.
            Trace.logError("LifeAction", e.getMessage(), e);
            throw new GENEException(e);
        }
        
        return "0";
    }

    /**
     * @param cycleField The cycleField to set.
     */
    public void setCycleField(String cycleField) {
        this.cycleField = cycleField;
    }
    /**
     * @param monthDayField The monthDayField to set.
     */
    public void setMonthDayField(String monthDayField) {
        this.monthDayField = monthDayField;
    }
    /**
     * @param weekDayField The weekDayField to set.
     */
    public void setWeekDayField(String weekDayField) {
        this.weekDayField = weekDayField;
    }
    /**
     * @param startDateField The startDateField to set.
     */
    public void setStartDateField(String startDateField) {
        this.startDateField = startDateField;
    }
    /**
     * @param endDateField The endDateField to set.
     */
    public void setEndDateField(String endDateField) {
        this.endDateField = endDateField;
    }
    /**
     * @param nextDateField The nextDateField to set.
     */
    public void setNextDateField(String nextDateField) {
        this.nextDateField = nextDateField;
    }
}
