/*
 * Overrides getRecordInstance so each map becomes a SkdFileInfo filled by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BatchSkdInfoSummary  extends BatchFileSummary{

	@Override
	RecordInterface getRecordInstance(Map m) {
		RecordInterface record = new SkdFileInfo();
		record.initFromMap(m);

		return record;
	}

}
