/*
 * Rejects a field whose character count exceeds maxLength, which defaults to 10 and can be
 * replaced by the first attrsList entry.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.List;

public class FieldLengthDataType extends LifeValidationDataType {
	// 字段长度
	private String maxLength = "10";

	@Override
	public boolean validateStringValue() throws InvalidDataException {

		// Null, blank and "null" in any letter case skip the check, and the length is measured on
		// the untrimmed value.
		if (inputValue != null && !"null".equalsIgnoreCase(inputValue.trim()) && !"".equals(inputValue.trim())) {
			int length = inputValue.length();
			// A non-numeric maxLength throws NumberFormatException here, and a failing value
			// throws with no errorCode set.
			if (length > Integer.valueOf(maxLength)) {
				String error = inputDesc + "长度有误";
				Trace.logError("LifeAction", error);
				InvalidDataException ide = new InvalidDataException(error);
				throw ide;
			}
		}
		return true;
	}

	@Override
	public void setAttributes(List attrsList) {
		if (attrsList != null && attrsList.size() > 0) {
			maxLength = (String) attrsList.get(0);
		}
	}

}
