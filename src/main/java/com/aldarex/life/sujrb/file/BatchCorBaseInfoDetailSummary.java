/*
 * Supplies BatchFileSummary with CompanyBaseInfoDetail records, each filled from one input map by
 * initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchCorBaseInfoDetailSummary extends BatchFileSummary 
{
	RecordInterface getRecordInstance(Map input) 
	{
		RecordInterface record = new CompanyBaseInfoDetail();
		record.initFromMap(input);
		return record;
	}
}
