/*
 * Appends addString to the string in the context field named fieldName and stores the result back
 * under the same name, treating a missing value as empty, e.g. "ab" plus "c" gives "abc"; a null
 * addString appends the text null.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

/*
 * 拼接字符串
 * 
 * 
 */
public class SpliceString extends LifeAction {

	// 变量
	private String fieldName; // 变量名
	private String addString; // 添加字符串
	

	public String execute(Context context) throws GENEException {
		String temp = (String) context.get(fieldName);
		temp = (temp == null ? "" : temp) + addString;
		context.put(fieldName, temp);
		return "0";
	}
	
	// ----------------------------------set方法--------------------------------------------
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}	
	
    public String getAddString() {
		return addString;
	}

	public void setAddString(String addString) {
		this.addString = addString;
	}
}
