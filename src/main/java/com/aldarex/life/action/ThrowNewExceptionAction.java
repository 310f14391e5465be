/*
 * Builds a TranFailException from a code and message that are either configured or read from the
 * context, stores it in the context under "GENEException" and always throws it. The text is
 * localised through LifeStandard using the session_language value of the session context.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;

/**
 * 抛出新异常
 * 
 */
public class ThrowNewExceptionAction extends LifeAction {

	/**
	 *  用于抛出错误的错误码字段名，当出现错误时，错误码字段所表明的字段将作为核心内部抛送的异常的错误码
	 */
	private String errorCodeField;

	/**
	 *  用于抛出错误的错误码，当出现错误时，错误码字段所表明的字段的值将作为核心内部抛送的异常的错误码
	 */
	private String errorCode;

	/**
	 *  用于抛出错误的错误信息，当出现错误时，错误信息字段所表明的字段将作为核心内部抛送的异常的错误信息
	 */
	private String errorMessageField;

	/**
	 *  用于抛出错误的错误信息，当出现错误时，错误信息字段所表明的字段的值将作为核心内部抛送的异常的错误信息
	 */
	private String errorMessage;

	public ThrowNewExceptionAction() {

	}

	public String execute(Context context) throws GENEException {

		Context sessionCtx = getSessionCtx(context);
		// A configured field name takes precedence over the literal value, even when that field is
		// absent and yields null.
		String currentErrorCode = errorCodeField != null ? (String) context
				.get(errorCodeField)
				: errorCode;
		String currentErrorMessage = errorMessageField != null ? (String) context
				.get(errorMessageField)
				: errorMessage;

		String language = (String) sessionCtx
				.get("session_language");

		// EBLN0000 is the fallback code when neither source gives one.
		currentErrorCode = currentErrorCode == null ? "EBLN0000"
				: currentErrorCode;

		String tmpErrorMessage = "";

		// With no message, the text comes from the error table for the code and language, or is
		// the code itself when the table has no entry.
		if (currentErrorMessage == null) {
			LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(
					currentErrorCode, language);
			if (null == errorInfo)
				tmpErrorMessage = currentErrorCode;
			else
				tmpErrorMessage = errorInfo.getShowMsg();

		} else {
			currentErrorMessage = LifeStandard.getResouceDisplayAt(currentErrorMessage, language);
			tmpErrorMessage = currentErrorMessage;
		}

		// The message goes through getResouceDisplayAt here as well, so a message taken from a
		// field or the literal is resolved twice.
		TranFailException tfe = new TranFailException(currentErrorCode,
				LifeStandard.getResouceDisplayAt(tmpErrorMessage, language), false);
		context.put("GENEException", tfe);
		throw tfe;
	}

	public void setErrorCodeField(String errorCodeField) {
		this.errorCodeField = errorCodeField;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessageField(String errorMessageField) {
		this.errorMessageField = errorMessageField;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
