/*
 * Generates ids from one shared instance; nextId is synchronized because lastTimestamp and
 * sequence carry state from one call to the next.
 */
package com.aldarex.life.action;

/**
 * 流水号生成：64位long，高位为自2020-01-01起的毫秒数，低12位为同一毫秒内的序号，
 * 同一进程内递增且不重复
 */
public class IdWorker {

	private static final long EPOCH = 1577836800000L;

	private static final int SEQUENCE_BITS = 12;

	/**
	 * Equals 4095, the largest sequence value before the counter wraps to 0.
	 */
	private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

	private static final IdWorker INSTANCE = new IdWorker();

	private long lastTimestamp = -1L;

	private long sequence = 0L;

	private IdWorker() {
	}

	public static IdWorker getInstance() {
		return INSTANCE;
	}

	public synchronized long nextId() {
		long timestamp = System.currentTimeMillis();
		// 时钟回拨时沿用上次的时间，序号继续递增
		if (timestamp < lastTimestamp) {
			timestamp = lastTimestamp;
		}
		if (timestamp == lastTimestamp) {
			sequence = (sequence + 1) & SEQUENCE_MASK;
			// 同一毫秒内序号用完，等到下一毫秒
			if (sequence == 0) {
				// Spins until the clock passes the last used millisecond, so a full counter never
				// repeats an id.
				while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) {
					Thread.yield();
				}
			}
		} else {
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		// Example: 5 ms past EPOCH with sequence 3 gives (5 << 12) | 3 = 20483.
		return ((timestamp - EPOCH) << SEQUENCE_BITS) | sequence;
	}
}
