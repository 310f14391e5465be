/*
 * Stand-in for the GENE framework (com.aldarex.gene): times an access on its thread. logStart
 * opens the record, addThreadValue adds the time spent in a part (e.g. "JSP"), logEnd logs the
 * total and the parts with the transaction information and closes the record.
 */
package com.aldarex.gene.timerecorder;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.util.LinkedHashMap;
import java.util.Map;

public class GENETimerRecorder {

	private static final ThreadLocal START = new ThreadLocal();

	private static final ThreadLocal VALUES = new ThreadLocal();

	public static void logStart(Map accessInfo) {
		START.set(Long.valueOf(System.currentTimeMillis()));
		VALUES.set(new LinkedHashMap());
	}

	/** Adds the milliseconds to the named part of the thread's open record; none open, nothing. */
	public static void addThreadValue(String name, long millis) {
		Map values = (Map) VALUES.get();
		if (values != null) {
			Long old = (Long) values.get(name);
			values.put(name, Long.valueOf(old == null ? millis : old.longValue() + millis));
		}
	}

	public static void logEnd(Map accessInfo, Map tranInfo) {
		Long start = (Long) START.get();
		Map values = (Map) VALUES.get();
		START.remove();
		VALUES.remove();
		long total = start == null ? 0 : System.currentTimeMillis() - start.longValue();
		GENELog.log(GENEConstance.GENE_TIME_CONSUMING, GENELog.INFO, 0,
				"Access " + tranInfo + " takes " + total + "(ms), parts " + values);
	}
}
