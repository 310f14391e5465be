/*
 * Describes one context field for the log prefix: the id used to look up its value, a label that
 * falls back to the id when unset, and the text printed when the value is null.
 */
package com.aldarex.life.log;

/**
 * LOG日志字段域
 * 
 *
 */
public class LifeLogField {

	private String fieldId = null;

	private String displayName = null;

	private String nullValue = null;

	public LifeLogField() {
		super();
	}

	/**
	 * 字段是否写日志
	 * 
	 * @param actionId
	 * @return
	 */
	public boolean isLog(String actionId) {
		return true;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getDisplayName() {
		if (displayName != null) {
			return displayName;
		}
		return fieldId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNullValue() {
		return nullValue;
	}

	public void setNullValue(String nullValue) {
		this.nullValue = nullValue;
	}

}
