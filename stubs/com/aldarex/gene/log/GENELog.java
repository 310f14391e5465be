/*
 * Stand-in for the GENE framework (com.aldarex.gene): the static log. Each call goes to the
 * registered interceptors; when none handles it, to the log writer (log4j).
 */
package com.aldarex.gene.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GENELog {

	public static final int TRACE = 0;
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARNING = 3;
	public static final int ERROR = 4;
	public static final int FATAL = 5;

	public static final List logInterceptors = new CopyOnWriteArrayList();

	private static final Log logImpl = new GENELog4jLog();

	protected GENELog() {
	}

	public static void registLogInterceptor(LogInterceptor interceptor) {
		logInterceptors.add(interceptor);
	}

	public static void log(String component, int type, int level, String msg) {
		log(component, type, level, msg, null);
	}

	public static void log(String component, int type, int level, String msg, Throwable e) {
		boolean handled = false;
		for (Object interceptor : logInterceptors) {
			handled |= ((LogInterceptor) interceptor).log(component, type, level, msg, e);
		}
		if (!handled) {
			logImpl.log(component, type, level, msg, e);
		}
	}
}
