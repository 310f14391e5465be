/*
 * Overrides getRecordInstance so each map becomes a NotBankOrganizationDataDetail, filled by
 * initFromMap before return.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class NotBankOrganizationDataDetailSummary extends BatchFileSummary{

	@Override
	RecordInterface getRecordInstance(Map map) {
		RecordInterface r = new NotBankOrganizationDataDetail();
		r.initFromMap(map);
		return r;
	}

}
