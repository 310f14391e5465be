/*
 * Computes like IntegerNumberCalculate, except that a first value containing a decimal point is
 * copied to the result field unchanged. Only a whole-number first value goes through the
 * unsigned-number check and the operator chosen by flagFieldName. The result is written to
 * numFieldNameThree as a string.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.axis.utils.StringUtils;

/**
 * 格式化实数的更新操作
 * 主要是对数据的加减乘除操作<br>
 * 第一个数据含小数点时直接作为结果存放<br>
 */
public class IntegerNumberCalculateNewAction extends LifeAction {

	private String numFieldNameOne;
	private String flagFieldName;
	private String numFieldNameTwo;

	/*
	本类的目的是用来做有规定的公式计算
	每一次只能计算两个数，写在表单中可能为多个连续的计算
	numFieldNameOne 表示数据字段之一
	numFieldNameTwo 表示数据字段之二
	numFieldNameThree 表示最终数据存放处
	*/

	private String numFieldNameThree;

	public String execute(Context event) throws GENEException {
		if (numFieldNameOne == null || "".equals(numFieldNameOne.trim())
			|| numFieldNameTwo == null || "".equals(numFieldNameTwo.trim())
			|| numFieldNameThree == null || "".equals(numFieldNameThree.trim())) {
			throw new IllegalArgumentException(
				"property of countField should not be null");
		}

		String strOne = (String) event.getDataValue(numFieldNameOne.trim());
		String strTwo = (String) event.getDataValue(numFieldNameTwo.trim());

		// A null, empty or all-blank first value becomes "0.00", which then takes the
		// decimal-point branch below and is stored as is.
		if(StringUtils.isEmpty(strOne) || StringUtils.isEmpty(strOne.trim()))
			strOne = "0.00";
		// The second value and the flag are ignored here; for example "3.5" with "+" and "2"
		// stores "3.5".
		if(strOne.indexOf('.')>=0)
		{
			event.setDataValue(numFieldNameThree,String.valueOf(strOne));
			return "0";
		}
		BigDecimal one;
		BigDecimal two;

		// At this point the first value has no '.', so it must be plain digits; the second value
		// may still have a fractional part.
		Pattern pattern = Pattern.compile("(\\d+\\.\\d+$)|(\\d+$)");
		boolean p1 = pattern.matcher(strOne).matches();
		boolean p2 = pattern.matcher(strTwo).matches();
		if (p1 && p2) {
			try {
				one = new BigDecimal(strOne);
				two = new BigDecimal(strTwo);
			} catch (NumberFormatException e) {
				throw new TranFailException("数据格式化错误，格式化数据含有非数字", e);
			}

		} else {
			throw new IllegalArgumentException(
				"输入数据含有非数字" + strOne + " " + strTwo);
		}

		if ("+".equals(flagFieldName)) {
			one = one.add(two);
		} else if ("-".equals(flagFieldName)) {
			one = one.subtract(two);
		} else if ("*".equals(flagFieldName)) {
			one = one.multiply(two);
		} else if ("/".equals(flagFieldName)) {
			// A zero divisor, such as "0" or "0.00", is rejected before dividing.
			if (two.signum() == 0) {
				throw new IllegalArgumentException("输入除数为零" + strTwo);
			}
			// The result is rounded to 16 significant digits: 10 / 3 gives 3.333333333333333.
			one = one.divide(two, java.math.MathContext.DECIMAL64);
		}

		// The product is truncated toward zero, so 3 * 2.5 stores "7".
		if ("*".equals(flagFieldName)) { //乘积取整不要小数部分

			event.setDataValue(numFieldNameThree,
					String.valueOf(one.longValue()));
		} else {
			event.setDataValue(numFieldNameThree, String.valueOf(one));
		}
		return "0";
	}

	public String getNumFieldNameOne() {
		return numFieldNameOne;
	}

	public void setNumFieldNameOne(String numFieldNameOne) {
		this.numFieldNameOne = numFieldNameOne;
	}

	public String getFlagFieldName() {
		return flagFieldName;
	}

	public void setFlagFieldName(String flagFieldName) {
		this.flagFieldName = flagFieldName;
	}

	public String getNumFieldNameTwo() {
		return numFieldNameTwo;
	}

	public void setNumFieldNameTwo(String numFieldNameTwo) {
		this.numFieldNameTwo = numFieldNameTwo;
	}

	public String getNumFieldNameThree() {
		return numFieldNameThree;
	}

	public void setNumFieldNameThree(String numFieldNameThree) {
		this.numFieldNameThree = numFieldNameThree;
	}
}
