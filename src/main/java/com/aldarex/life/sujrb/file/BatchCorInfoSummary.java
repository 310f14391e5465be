/*
 * Supplies BatchFileSummary with CorInfoRecord records, each filled from one map by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchCorInfoSummary extends BatchFileSummary 
{
	RecordInterface getRecordInstance(Map input) 
	{
		RecordInterface record = new CorInfoRecord();
		record.initFromMap(input);
		return record;
	}
}
