/*
 * Builds a receipt number by appending the next value of a database sequence to a business code,
 * and stores it in the configured context field.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

public class GenerateReceiptNo extends LifeAction {

	public static final String DEFAULT_SEQ_NO = "PB_RECEIPT_NO";
	public String sequenceName;
	public String bsnCode;
	public String bsnCodeField;
	public String receiptNoField;

	@Override
	public String execute(Context context) throws GENEException {
		// An unset or empty sequenceName falls back to PB_RECEIPT_NO, and the field keeps that
		// value for later calls on this instance.
		if (sequenceName == null || sequenceName.length() == 0)
			sequenceName = DEFAULT_SEQ_NO;
		String sequenceNo = LifeDBAccess.getSequenceNo(sequenceName);
		String tempBsnCode = null;
		// A fixed bsnCode takes precedence over the context field; code AB with sequence value
		// 00017 yields AB00017.
		if (bsnCode != null)
			tempBsnCode = bsnCode;
		else
			tempBsnCode = (String) context.get(bsnCodeField);
		if (tempBsnCode == null)
			throw new TranFailException("input data can not be null");
		String receiptNo = tempBsnCode + sequenceNo;
		context.setDataValue(receiptNoField, receiptNo);
		return "0";
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public void setBsnCode(String bsnCode) {
		this.bsnCode = bsnCode;
	}

	public void setBsnCodeField(String bsnCodeField) {
		this.bsnCodeField = bsnCodeField;
	}

	public void setReceiptNoField(String receiptNoField) {
		this.receiptNoField = receiptNoField;
	}
	

}
