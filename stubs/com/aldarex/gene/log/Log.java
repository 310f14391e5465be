/* Stand-in for the GENE framework (com.aldarex.gene): where log lines are written. */
package com.aldarex.gene.log;

public interface Log {

	void log(String component, int type, int level, String msg, Throwable e);
}
