package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.sujrb.file.BatchCompanyInfoDetailSummary;
import com.aldarex.life.sujrb.file.BatchFileSummary;

/**
 * 批量上传企业明细信息文件, an .xls file read as XlsRecordParser tells; columns in the order of KEYS.
 */
public class BatchCompanyInfoDetail extends XlsRecordParser {

	private static final String[] KEYS = {
		"orgCode",
		"corpCode",
		"corName",
		"corContactName",
		"corContactTel",
		"ZGDInTime",
		"ZGDOutTime",
		"mpdStartDate",
		"mpdEndDate",
		"companyNature",
		"xjzzdStartDate",
		"xjzzdEndDate",
		"didRemark"
	};

	public BatchCompanyInfoDetail() {
		super(KEYS);
	}

	@Override
	BatchFileSummary newSummary() {
		return new BatchCompanyInfoDetailSummary();
	}
}
