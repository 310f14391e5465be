/*
 * Supplies BatchFileSummary with CompanyInfoDetail records, each filled from one input map by
 * initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchCompanyInfoDetailSummary extends BatchFileSummary 
{
	RecordInterface getRecordInstance(Map input) 
	{
		RecordInterface record = new CompanyInfoDetail();
		record.initFromMap(input);
		return record;
	}
}
