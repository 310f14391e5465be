/*
 * Counts the pieces of a context string split by strSep and stores the count as a string under
 * resultField. Any failure becomes TranFailException PUB00003.
 */
package com.aldarex.life.platform.action;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

public class GetStringSizeAction extends LifeAction{

	private String str;
	
	private String strSep;
	
	private String resultField;
	
	@Override
	public String execute(Context context) throws TranFailException {
		int strSize;
		try {
			String strValue = (String)context.getDataValue(str);
			// strSep is a regular expression, and trailing empty pieces are dropped: "a,b,," gives
			// 2 and an empty string gives 1.
			String[] strArray = strValue.split(strSep);
			
			strSize = strArray.length;
			
			context.put(resultField, String.valueOf(strSize));
			
		} catch (Exception e) {
			throw new TranFailException("PUB00003", "获取字符长度有误", e);
		}
		return "0";
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getStrSep() {
		return strSep;
	}

	public void setStrSep(String strSep) {
		this.strSep = strSep;
	}

	public String getResultField() {
		return resultField;
	}

	public void setResultField(String resultField) {
		this.resultField = resultField;
	}
	
	
}
