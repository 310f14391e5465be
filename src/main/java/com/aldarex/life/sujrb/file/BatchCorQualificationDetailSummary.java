/*
 * Supplies BatchFileSummary with CompanyQualificationDetail records, each one filled from a single
 * input map by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchCorQualificationDetailSummary extends BatchFileSummary 
{
	RecordInterface getRecordInstance(Map input) 
	{
		RecordInterface record = new CompanyQualificationDetail();
		record.initFromMap(input);
		return record;
	}
}
