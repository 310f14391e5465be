/*
 * Rewrites configured numeric columns of each row in a named context collection by combining each
 * value with a second number read from the context. Blank values become "0", and when the second
 * number is the text "0", the value is also set to "0". Otherwise, the operator code picks add,
 * subtract, multiply or divide, and the result is scaled to decimalDigits with upDownType as the
 * rounding mode. All setters must run before execute, which returns "1" for an empty collection
 * and "0" otherwise.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * 循环精度转换处理
 */


public class ICollAccuracyConvertAction extends LifeAction {
	
	/**集合名字**/
	private String iCollName;
	
	private List dealFields;
	
	/**
	 * Name of the context entry holding the second operand. It is read afresh for each non-blank
	 * field.
	 */
	private String num1Field;
	
	/**加减乘除**/
	private int operater;
	
	/**向上取整或向下取整**/
	private int upDownType;
	
	/**保留的小数位数**/
	private int decimalDigits;
	
	/**字段分隔符**/
	private final static String FIELD_SEPERATOR = "||";
	

	public String execute(Context context) throws GENEException {
		try {
			int i, j;
			String field;
			
			IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
			if(icoll.size()==0){
				return "1";
			}
			for (i=0; i<icoll.size(); i++) {
				KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
				for (j = 0; j < this.dealFields.size(); j++) {
					field = (String)this.dealFields.get(j);
					String fieldValue = (String)kcoll.getDataValue(field);
					if(StringUtils.isBlank(fieldValue)){
						fieldValue = "0";
						kcoll.setDataValue(field, fieldValue);
					}else{
						String num1 = (String)context.get(num1Field);
						// Only the exact text "0" matches, and it sets the field to "0" whatever
						// the operator. A value such as "0.0" goes on to the arithmetic.
						if(num1.equals("0")){
							kcoll.setDataValue(field, num1);
						}else{
							// Only the result is rounded. Example: two digits, ROUND_HALF_UP (4),
							// divide, num1 "10000", field "123456": 123456 / 10000 = 12.3456, stored
							// as "12.35".
							BigDecimal bignum1 = new BigDecimal(num1);
							BigDecimal decimal = new BigDecimal(fieldValue);
							BigDecimal bigresult;
							switch (this.operater)
							{
							// Codes 1 to 4 are add, subtract, multiply and divide, with the field
							// value on the left and num1 on the right.
							case 1:
								bigresult = decimal.add(bignum1);
								break;
							case 2:
								bigresult = decimal.subtract(bignum1);
								break;
							case 3: 
								bigresult = decimal.multiply(bignum1);
								break;
							case 4:
								// upDownType is passed as a BigDecimal rounding-mode constant,
								// such as 4 for ROUND_HALF_UP or 1 for ROUND_DOWN.
								bigresult = decimal.divide(bignum1, decimalDigits, upDownType);
								break;
							default:
								// Any other operator code aborts the action through the catch
								// below, and rows rewritten before it keep their new values.
								throw new GENEException();
							}
							// A product keeps the scales of both operands, so the result is rounded here.
							bigresult = bigresult.setScale( decimalDigits, upDownType);
							String bigresultS = bigresult.toString();
							// Only a two-digit zero prints as "0.00", so with decimalDigits 3 a
							// zero result stays "0.000".
							if(bigresultS.equals("0.00")){
								bigresultS = "0";
							}
							
							kcoll.setDataValue(field, bigresultS);
						}
						
					}
				}
			}
			return "0";
		} catch (GENEException e) {
			com.aldarex.life.base.Trace.logError("LifeAction", e.getMessage(), e);
			throw new TranFailException("EBLN0000", "银行月报数据精度转换异常");
		}
	}
	
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}
	
	/**
	 * 设置需要处理的字段
	 * @param dealFields  所有需要处理的字段，用“||”分隔
	 */
	public void setDealFields(String dealFields) {
		List result = new ArrayList();
		// Each "|" acts as a delimiter and empty tokens are skipped, so "a||b" and "a|b" both give
		// a and b.
		StringTokenizer toke = new StringTokenizer(dealFields, FIELD_SEPERATOR);
		while (toke.hasMoreElements()) {
			String input = ((String)toke.nextElement()).trim();
			result.add(input);
		}
		this.dealFields = result;
	}
	
	public void setNum1Field(String num1Field) {
		this.num1Field = num1Field;
	}
	/**
	 * @param operater the operater to set
	 */
	public void setOperater(int operater) {
		this.operater = operater;
	}

	/**
	 * @param upDownType the upDownType to set
	 */
	public void setUpDownType(int upDownType) {
		this.upDownType = upDownType;
	}

	/**
	 * @param decimalDigits the decimalDigits to set
	 */
	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

}
