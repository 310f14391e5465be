/*
 * Overrides getRecordInstance so each map becomes a MultiTransferRecord filled by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class MultiTransferSummary extends BatchFileSummary {

	@Override
	RecordInterface getRecordInstance(Map map) {
		RecordInterface r = new MultiTransferRecord();
		r.initFromMap(map);
		return r;
	}

}
