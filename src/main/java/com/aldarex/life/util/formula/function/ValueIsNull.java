/*
 * Formula function that evaluates its single argument and returns a boolean result, true when the
 * value is null or its string form is empty after trimming, and false otherwise.
 */
package com.aldarex.life.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.util.List;

/**
 * 为判断指定的值是否为空或者是空字符串而添加
 */
public class ValueIsNull extends Function {
    @SuppressWarnings({ "rawtypes" })
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        if (argList.size() != 1) {
                throw new FormulaException("Invalid Paramater function isNull(object)!");
        }
        
        CFormula stParam = (CFormula) argList.get(0);
        FormulaValue stValue = stParam.getValue();

        Object dataValue = stValue.getValue();
        stResult.nDataType = 3;
        if(dataValue == null){   //数据为空
        	stResult.bBooleanValue(true);
        } else {				//数据不为空
        	// Any object is tested through its toString; trimming makes whitespace-only text such
        	// as "   " count as empty, while a value like 0 gives "0" and so returns false.
        	String value = dataValue.toString().trim();
        	if("".equals(value)){
            	stResult.bBooleanValue(true);
        	}else{
        		stResult.bBooleanValue(false);
        	}
        }
        return stResult;
    }
}
