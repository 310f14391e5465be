/*
 * Derives a certificate reminder code from the certificate's validity dates and writes it into the
 * context. execute reads three context entries whose keys are the configured field names. It calls
 * getShowCertState only when the status is "4" and both dates are present. getShowCertState parses
 * the dates through getDate and places today in one of four windows around the end date. The code
 * goes to the context key named by opStatues, and execute always returns "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChangeCertStateAction  extends LifeJDBCAction {
     
    /**
     * 证书开始时间
     */
    private String startTime;
    
    /**
     * 证书截至时间
     */
    private String endTime;
    
    /**
     * 证书当前状态，状态为4时计算页面提示状态
     */
    private String statue;
    
    /**
     * 页面显示证书提示状态ID
     */
    private String opStatues;
    
    private final String SHOW_COMMON = "40";
    
    private final String SHOW_UPDATE = "41";
     
    private final String SHOW_PAST_UPDATE = "42";
    
    private final String SHOW_PAST_NOUPDATE = "43";
    
    
    /* (non-Javadoc)
     * @see com.aldarex.gene.core.Action#execute(com.aldarex.gene.core.Context)
     */
    @Override
    public String execute(Context context) throws GENEException {
        
        // startTime, endTime and statue hold context keys, not the values themselves; the values
        // are expected as yyyyMMdd strings.
        String certStartTime = (String) context.get(startTime);
        String certEndTime = (String) context.get(endTime);
        String certStatus = (String) context.get(statue);
        
        // Any other status, or a missing start or end date, leaves the target field untouched.
        if(certStartTime !=null && certEndTime !=null && 
                ("4").equalsIgnoreCase(certStatus)){
            
            context.setDataValue(opStatues, getShowCertState(
                    certStartTime, certEndTime));
        }
        
        return "0";
    }

    /**
     * Parses dateStr with the given pattern; on a ParseException it prints the stack trace and
     * returns null.
     */
    private Date getDate(String dateStr, String format){
        Date date = null;
        DateFormat sFormat = new SimpleDateFormat(format);
        try {
            date = sFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    
    /**
     * 
     *@param certStartTime
     *@param certEndTime
     *@return
     * 40：不晚于"失效日期前30天"
     * 41：晚于"失效日期前30天"且不晚于"失效日期"
     * 42：晚于"失效日期"且不晚于"失效日期后90天"
     * 43：晚于"失效日期后90天"
     */
    private String getShowCertState(String certStartTime, String certEndTime) {
        
        String status = "0";
        // today carries the current time of day while the parsed dates sit at midnight, so the
        // comparisons below work on exact instants rather than whole days.
        Calendar today = Calendar.getInstance();
        
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(getDate(certStartTime, "yyyyMMdd"));
        
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(getDate(certEndTime, "yyyyMMdd"));
        
        Calendar endDateBefore = Calendar.getInstance();
        endDateBefore.setTime(getDate(certEndTime, "yyyyMMdd"));
        // Example: end date 20140909 gives endDateBefore 20140810 and, below, endDateAfter
        // 20141208; a today of 20140820 is after the first and not after 20140909, so the result
        // is "41".
        endDateBefore.add(Calendar.DAY_OF_MONTH, -30);
        
        Calendar endDateAfter = Calendar.getInstance();
        endDateAfter.setTime(getDate(certEndTime, "yyyyMMdd"));
        endDateAfter.add(Calendar.DAY_OF_MONTH, 90);
        
        //40
        if(today.before(endDateBefore) || today.equals(endDateBefore)){
            status = SHOW_COMMON;
            return status;
        }
        //41
        if(today.after(endDateBefore) && ( today.before(endDate) || today.equals(endDate) )){
            status = SHOW_UPDATE;
            return status;
        }
        //42
        if(today.after(endDate) && ( today.before(endDateAfter) || today.equals(endDateAfter) )){

            status = SHOW_PAST_UPDATE;
            return status;
        }
        //43
        if(today.after(endDateAfter)){
            status = SHOW_PAST_NOUPDATE;
            return status;
        }
        // Reached only when none of the four range checks above matched.
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    public String getOpStatues() {
        return opStatues;
    }

    public void setOpStatues(String opStatues) {
        this.opStatues = opStatues;
    }

    
    
    public static void main(String[] args) {
        
        ChangeCertStateAction ccsa = new ChangeCertStateAction();
        // Only the first eight digits are read, because DateFormat.parse stops once the pattern is
        // satisfied and ignores trailing text.
        String sdate = "20120101010101"; 
        String edate = "20140909010101"; 
        String status=ccsa.getShowCertState(sdate, edate);
        System.out.println(status);
    }
    
}
