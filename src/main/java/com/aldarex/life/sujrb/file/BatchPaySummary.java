package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchPaySummary extends BatchFileSummary {

	/**
	 * Each input map becomes one transfer row filled by initFromMap; the pay files' rows
	 * (payAccount..payRem, payAmount) are MultiTransferRecords, not TransferRecords.
	 */
	@Override
	RecordInterface getRecordInstance(Map input) {
		RecordInterface record = new MultiTransferRecord();
		record.initFromMap(input);
		return record;
	}

}
