/*
 * Overrides getRecordInstance so each map becomes a ReqInfoRecord filled by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchReqInfoSummary extends BatchFileSummary{

	@Override
	RecordInterface getRecordInstance(Map m) {
		RecordInterface record = new ReqInfoRecord();
		record.initFromMap(m);

		return record;
	}

}
