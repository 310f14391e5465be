/*
 * Reads the values named by firstField and secondField from the context and compares them
 * numerically as doubles, returning the codes listed below.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

/**
 * 比较两个域中存储的数值
 * 返回结果
 * 					 0：两个域中数据存在空值。
 * 					-1：第一个域中数据小于第二个域中数据。
 * 					 1：第一个域中数据大于或等于第二个域中数据。
 * 
 */
public class CompareTwoFieldAction extends LifeAction {
	
	private String firstField;
	
	private String secondField;

	public String execute(Context context) throws GENEException {
		String firstValue = (String)context.getDataValue(firstField);
		String secondValue = (String)context.getDataValue(secondField);
		if(firstValue==null || secondValue==null){
			return "0";
		}else{
			// An empty or non-numeric value is not caught here, so parseDouble throws
			// NumberFormatException.
			double firstVal = Double.parseDouble(firstValue);
			double secondVal = Double.parseDouble(secondValue);
			if(firstVal<secondVal){
				return "-1";	//第一个金额比第二个小
			}else{
				return "1";		//第一个金额大于或等于第二个。
			}
		}
	}

	public void setFirstField(String firstField) {
		this.firstField = firstField;
	}

	public void setSecondField(String secondField) {
		this.secondField = secondField;
	}

	
}
