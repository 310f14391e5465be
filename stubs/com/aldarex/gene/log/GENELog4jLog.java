/* Stand-in for the GENE framework (com.aldarex.gene): writes log lines through log4j, one logger a component. */
package com.aldarex.gene.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GENELog4jLog implements Log {

	public GENELog4jLog() {
	}

	public void log(String component, int type, int level, String msg, Throwable e) {
		Level l;
		if (type <= GENELog.DEBUG) {
			l = Level.DEBUG;
		} else if (type == GENELog.INFO) {
			l = Level.INFO;
		} else if (type == GENELog.WARNING) {
			l = Level.WARN;
		} else if (type == GENELog.ERROR) {
			l = Level.ERROR;
		} else {
			l = Level.FATAL;
		}
		Logger.getLogger(component == null ? "GENE" : component).log(l, msg, e);
	}
}
