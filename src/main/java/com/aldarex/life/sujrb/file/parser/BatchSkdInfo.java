package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.sujrb.file.BatchSkdInfoSummary;
import com.aldarex.life.sujrb.file.BatchFileSummary;

/**
 * 批量上传业务明细(did)文件, an .xls file read as XlsRecordParser tells; columns in the order of KEYS.
 */
public class BatchSkdInfo extends XlsRecordParser {

	private static final String[] KEYS = {
		"didCorName",
		"didLoanProsess",
		"didType",
		"didFinanceName",
		"didApplyAmt",
		"didLocalAgreeAmt",
		"didProAgreeAmt",
		"didLocalRisk",
		"didLocFilingDate",
		"didActualLoanAmt",
		"didLoanDate",
		"didLoanRepayDate",
		"didLoanDeclaration",
		"didRemark"
	};

	public BatchSkdInfo() {
		super(KEYS);
	}

	@Override
	BatchFileSummary newSummary() {
		return new BatchSkdInfoSummary();
	}
}
