/*
 * Limits a field to dataLength units, where each character above 0x00FF counts as two and any
 * other character as one. dataLength starts at 0, so any non-empty value fails unless
 * setAttributes supplies a number.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.List;

/**
 * 
 * [描述]： 检查输入字符的最大字节长度
 */

public class CheckMaxSizeData extends LifeValidationDataType {
	private int dataLength = 0;

	@Override
	public boolean validateStringValue() throws InvalidDataException {

		// Only null or "" skip the check, so whitespace counts toward the size.
		if (inputValue == null || "".equals(inputValue)) {
			return true;
		}
		int dateSize = getdoublebyteLength(inputValue);
		if (dataLength < dateSize) {
			String error = inputDesc + "最大长度为" + dataLength + "位字节";
			Trace.logError("LifeAction", error);
			InvalidDataException ide = new InvalidDataException(error);
			ide.setErrorCode(errorCode);
			throw ide;
		}
		return true;
	}

	/**
	 * 判断输入字符的双字节长度
	 */
	public int getdoublebyteLength(String dataValue) {
		int len = 0;
		for (int i = 0; i < dataValue.length(); i++) {
			char i_Char = dataValue.charAt(i);
			// For example, "ab中" counts 1 + 1 + 2 = 4.
			if ((i_Char) > 0x00FF) {
				len++;
			}
			len++;
		}

		return len;
	}

	@Override
	public void setAttributes(List attrsList) {
		if (attrsList != null && attrsList.size() > 0) {
			// A non-numeric entry throws NumberFormatException when attributes are set, not during
			// validation.
			dataLength = Integer.parseInt((String) attrsList.get(0));
		}
	}

}
