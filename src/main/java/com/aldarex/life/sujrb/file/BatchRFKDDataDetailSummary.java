/*
 * Overrides getRecordInstance so each map given becomes a BatchRFKDDataDetail filled by
 * initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchRFKDDataDetailSummary  extends BatchFileSummary{

	@Override
	RecordInterface getRecordInstance(Map m) {
		RecordInterface record = new BatchRFKDDataDetail();
		record.initFromMap(m);

		return record;
	}

}
