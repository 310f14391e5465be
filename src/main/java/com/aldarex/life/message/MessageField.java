/*
 * Holds the formatting rules of one message field (type code, masking flag, parameter code and
 * format), all set once in the constructor. There are no setters, so an instance does not change
 * afterwards.
 */
package com.aldarex.life.message;

/**
 * 业务消息字段定义：字段类型(0账号，1金额，2币种，3日期时间，4参数)、账号脱敏标识、参数代码、日期格式
 */
public class MessageField {

	private int type;

	private boolean mask;

	private String paramCode;

	private String format;

	public MessageField(String id, int type, boolean mask, String paramCode, String format) {
		this.type = type;
		this.mask = mask;
		this.paramCode = paramCode;
		this.format = format;
	}

	public int getType() {
		return type;
	}

	public boolean isMask() {
		return mask;
	}

	public String getParamCode() {
		return paramCode;
	}

	public String getFormat() {
		return format;
	}
}
