/*
 * Writes the current server time, formatted with timeFormat (default yyyyMMddHHmmss), into the
 * context field named by timeFieldName.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 取服务器时间
 * 
 */
public class TestGettime extends GENEAction {
	String timeFieldName = null;
	String timeFormat = "yyyyMMddHHmmss";

	public TestGettime() {

	}

	/**
	 * Any failure, such as an invalid timeFormat pattern, is swallowed and reported as result "1";
	 * success returns "0".
	 */
	public String execute(Context context) throws GENEException {
		try {
			context.setDataValue(this.timeFieldName,
					getCurrentTime(this.timeFormat));
		} catch (Exception e) {

			return "1";
		}
		return "0";
	}

	/**
	 * @label 获取日期时间
	 */
	public String getCurrentTime(String fmt) {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();

		// A new SimpleDateFormat is built on every call and uses the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);

		return sdf.format(date);
	}

	public void setTimeFieldName(String name) {
		this.timeFieldName = name;
	}

	public void setTimeFormat(String format) {
		this.timeFormat = format;
	}

}
