/*
 * Supplies BatchFileSummary with FinancialDataDetail records, each filled from one input map by
 * initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchFinancialDataDetailSummary  extends BatchFileSummary
{
	RecordInterface getRecordInstance(Map input) {
		RecordInterface record = new FinancialDataDetail();
		record.initFromMap(input);
		return record;
	}
}
