/*
 * Writes the current time into the context field named by timeFieldName, formatted by timeFormat
 * when one is set.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemTimeAction extends LifeAction {

	String timeFieldName = null;
	String timeFormat = null;
	
	public String execute(Context context) throws GENEException {
		try {
			context.setDataValue(this.timeFieldName, this.getCurrentTime(timeFormat));
		}catch(Exception e) {
			// Any failure, such as an invalid date pattern, returns "1" instead of throwing.
			return "1";
		}
		return "0";
	}
	
	public String getCurrentTime(String fmt) {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		if (fmt == null || "".equals(fmt)) {
			// With no format, the value is epoch milliseconds as a decimal string.
			return String.valueOf(date.getTime());
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			return sdf.format(date);
		}
	}
	
	public void setTimeFieldName(String name) {
		timeFieldName = name;
	}
	
	public void setTimeFormat(String format) {
		timeFormat = format;
	}

}
