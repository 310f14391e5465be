package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchPaySummary extends BatchFileSummary {

	/**
	 * Each input map becomes one TransferRecord filled by initFromMap.
	 */
	@Override
	RecordInterface getRecordInstance(Map input) {
		RecordInterface record = new TransferRecord();
		record.initFromMap(input);
		return record;
	}

}
