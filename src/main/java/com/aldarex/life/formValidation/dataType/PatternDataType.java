/*
 * Matches the whole field value against a regular expression taken from the first attrsList entry.
 * The expression is compiled again on every validation. Null or empty input passes.
 */
package com.aldarex.life.formValidation.dataType;

import com.aldarex.gene.datatype.InvalidDataException;
import com.aldarex.life.base.Trace;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PatternDataType extends LifeValidationDataType {
	private String PatternString = "";

	@Override
	public boolean validateStringValue() throws InvalidDataException {
		if (inputValue == null || "".equals(inputValue)) {
			return true;
		}
		try {
			Pattern pt = Pattern.compile(PatternString);
			// matches() requires the entire value to fit, so "\d+" rejects "12a".
			if (!pt.matcher(inputValue).matches()) {
				String error = inputDesc + "格式有误";
				Trace.logError("LifeAction", error);
				InvalidDataException ide = new InvalidDataException(error);
				ide.setErrorCode(errorCode);
				throw ide;
			}
			return true;
		} catch (PatternSyntaxException e) {
			String error = "正则表达式有误";
			Trace.logError("LifeAction", error);
			InvalidDataException ide = new InvalidDataException(error);
			ide.setErrorCode(errorCode);
			throw ide;
		}
	}

	@Override
	public void setAttributes(List attrsList) {
		if (attrsList != null && attrsList.size() > 0) {
			PatternString = (String) attrsList.get(0);
		}
	}
}
