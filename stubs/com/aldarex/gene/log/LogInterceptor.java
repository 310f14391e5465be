/* Stand-in for the GENE framework (com.aldarex.gene): takes a log call first; true when it handled it. */
package com.aldarex.gene.log;

public interface LogInterceptor {

	boolean log(String component, int type, int level, String msg, Throwable e);
}
