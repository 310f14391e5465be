/*
 * Holds one parameter record: code, value, language and display message, plus an optional name,
 * system code and modification time. There are no setters, so the fields stay as constructed.
 */
package com.aldarex.life.base;

public class LifeAppParam {
	private String name;
	private String code;
	private String language;
	private String showMessage;
	private String value;
	private String systemCode;
	private String lastModifyTime;

	/**
	 * Each longer constructor adds one more field, first name, then systemCode, then
	 * lastModifyTime. Fields that are not given stay null.
	 */
	public LifeAppParam(String paramCode, String paramValue, String paramLanguage, String paramShowMessage) {
		code = paramCode;
		value = paramValue;
		language = paramLanguage;
		showMessage = paramShowMessage;
	}

	public LifeAppParam(String paramName, String paramCode, String paramValue, String paramLanguage, String paramShowMessage) {
		name = paramName;
		code = paramCode;
		value = paramValue;
		language = paramLanguage;
		showMessage = paramShowMessage;
	}

	public LifeAppParam(String paramName, String paramCode, String paramValue, String paramLanguage, String paramShowMessage, String paramSystemCode) {
		name = paramName;
		code = paramCode;
		value = paramValue;
		language = paramLanguage;
		showMessage = paramShowMessage;
		systemCode = paramSystemCode;
	}

	public LifeAppParam(String paramName, String paramCode, String paramValue, String paramLanguage, String paramShowMessage, String paramSystemCode, String paramLastModifyTime) {
		name = paramName;
		code = paramCode;
		value = paramValue;
		language = paramLanguage;
		showMessage = paramShowMessage;
		systemCode = paramSystemCode;
		lastModifyTime = paramLastModifyTime;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getLanguage() {
		return language;
	}

	public String getShowMessage() {
		return showMessage;
	}

	public String getValue() {
		return value;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	/**
	 * Prints Object's identity from super.toString(), then code, language, showMessage, value,
	 * systemCode and lastModifyTime; name is not printed, and null fields show as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("LifeAppParam ( ").append(super.toString()).append("    code = ").append(code).append("    language = ").append(language).append("    showMessage = ").append(showMessage).append("    value = ")
				.append(value).append("    systemCode = ").append(systemCode).append("    lastModifyTime = ").append(lastModifyTime).append("     )");
		return sb.toString();
	}
}
