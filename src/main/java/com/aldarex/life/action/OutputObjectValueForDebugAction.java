/*
 * Writes the context values for a "|"-separated list of field names to the trace log, one entry
 * per name.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

/**
 * 从context中把相应的域的值取出，打印到日志文件
 * 注意,通过表达式配置将此Action加入流程
 */
public class OutputObjectValueForDebugAction extends LifeAction {
	protected String fieldNames;
	
	protected String[] fieldNameArray;

	public String execute(Context context) throws GENEException {
		// setFieldNames must run first to build the array. Each value is cast to String, so a
		// non-string field fails the cast.
		for(int i=0; i < fieldNameArray.length;i++){
			Trace.log("LifeAction", "name:::::::::>"+ fieldNameArray[i] + "::::::::::::::value:::::::::>" + (String)context.getDataValue(fieldNameArray[i]));
		}
		return "0";
	}

	public void setFieldNames(String value){
		this.fieldNames = value;
		fieldNameArray = this.fieldNames.split("\\|");
	}

}
