/*
 * Supplies BatchFileSummary with BankOrganizationDataDetail records, each filled from one input
 * map by initFromMap.
 */
package com.aldarex.life.sujrb.file;

import java.util.Map;

public class BankOrganizationDataDetailSummary extends BatchFileSummary {

	@Override
	RecordInterface getRecordInstance(Map input) {
		RecordInterface record = new BankOrganizationDataDetail();
		record.initFromMap(input);
		return record;
	}

}
