/* Stand-in for the GENE framework (com.aldarex.gene): ids that tell one request's log lines from another's. */
package com.aldarex.gene.log;

import java.util.concurrent.atomic.AtomicLong;

public class UniqRequestId {

	private static final AtomicLong counter = new AtomicLong();

	/** A new id of the given length: time and a counter, in base 36, cut or padded with zeros. */
	public static String getLogId(int length) {
		String id = Long.toString(System.currentTimeMillis(), 36) + Long.toString(counter.incrementAndGet() % 1296, 36);
		StringBuilder sb = new StringBuilder(id.toUpperCase());
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.substring(sb.length() - length);
	}
}
