/*
 * Supplies BatchFileSummary with CompanyInfo records, each filled from one map by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchCompanyInfoSummary extends BatchFileSummary 
{
	RecordInterface getRecordInstance(Map input) 
	{
		RecordInterface record = new CompanyInfo();
		record.initFromMap(input);
		return record;
	}
}
