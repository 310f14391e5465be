/*
 * Reads two decimal strings from the context, applies the operation chosen by operater, and writes
 * the result back as a string with decimalDigits places. Values 1 to 4 of operater select add,
 * subtract, multiply or divide, and upDownType is a BigDecimal rounding-mode constant used by both
 * the division and the final setScale. An unknown operater, a null or non-numeric operand, or a
 * zero divisor returns "-1" and writes no result.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

/**
 * 按照设置的计算方法,完成两个数值的计算
 * 
 * 
 */
public class SimpleCalculatorAction extends LifeAction {

	// 数据域变量
	private String num1Field; // 运算数1
	private String num2Field; // 运算数2
	private String resultField; // 运算结果数

	// 操作变量

	private int operater; // 运算操作符
	private int upDownType; // 精度舍入类型
	private int decimalDigits; // 保留小数位数

	public String execute(Context context) throws GENEException {

		String num1 = (String) context.get(num1Field);
		String num2 = (String) context.get(num2Field);
		try {
			BigDecimal result = null;

			BigDecimal decimal = new BigDecimal(num1);
			BigDecimal bignum2 = new BigDecimal(num2);
			switch (operater) {
			case 1:
				result = decimal.add(bignum2);
				break;
			case 2:
				result = decimal.subtract(bignum2);
				break;
			case 3:
				result = decimal.multiply(bignum2);
				break;
			case 4:
				// For example, 10 / 3 with decimalDigits 2 and upDownType 4 (ROUND_HALF_UP) gives
				// 3.33.
				result = decimal.divide(bignum2, decimalDigits, upDownType);
				break;
			default:
				throw new GENEException();
			}
			result = result.setScale(decimalDigits, upDownType);
		
			context.setDataValue(resultField, result.toString());
		} catch (Exception e) {
			System.out.println("计算器输入非法字符！");
			return "-1";
		}
		return "0";
	}
	
	// ------------------------------set方法-------------------------------------
	
	public void setNum1Field(String num1Field) {
		this.num1Field = num1Field;
	}
	
	public void setNum2Field(String num2Field) {
		this.num2Field = num2Field;
	}
	
	public void setOperater(int operater) {
		this.operater = operater;
	}

	public void setUpDownType(int upDownType) {
		this.upDownType = upDownType;
	}
	
	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}
	
	public void setResultField(String resultField) {
		this.resultField = resultField;
	}
	
}
