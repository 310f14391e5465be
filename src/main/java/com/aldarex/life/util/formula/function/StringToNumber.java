/*
 * Formula function that converts a string argument into a number, choosing the numeric type by the
 * shape of the text. getValue checks for exactly one argument of type code 2, then tries isInteger
 * before isFloat, so a plain digit string always becomes a BigInteger and only text containing a
 * dot reaches the Double branch; anything else raises FormulaException.
 */
package com.aldarex.life.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.math.BigInteger;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 为将字符串转化为数字而添加
 */
public class StringToNumber extends Function {
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 1) {
            throw new FormulaException("Invalid Parameter Num of function StringToNumber(string)! Need one Parameter, Input "
                    + argList.size());
        }
        
        CFormula stParam = (CFormula) argList.get(0);
        FormulaValue stValue = stParam.getValue();
        if (stValue.nDataType != 2) {
            throw new FormulaException("Invalid Parameter of function StringToNumber(string)!");
        }
        FormulaValue stResult = new FormulaValue();
       
        String dataValue = stValue.sStringValue();
        //判断是整数还是浮点数
        if(isInteger(dataValue)){
        	// BigInteger keeps any length exact, so "12345678901234567890" does not overflow as a
        	// long would.
        	BigInteger intValue = new BigInteger(dataValue);
        	stResult.setValue(intValue);
        }else if(isFloat(dataValue)){
        	// Reached for inputs such as "-.5", giving -0.5, or "3.", giving 3.0; exponent forms
        	// such as "1e3" match neither pattern and fall through to the exception below.
        	Double doubleValue = Double.parseDouble(dataValue);
        	stResult.setValue(doubleValue);
        }else{
        	throw new FormulaException("Invalid Parameter of function StringToNumber(string)!, parameter value="+dataValue);
        }

        return stResult;
    }
    
    /**
     * 判断参数是否为整数，如果是则返回True
     */
    private boolean isInteger(String str) { 
    	if(str == null){
    		return false;
    	}
        // The pattern is compiled on every call; a leading plus sign is accepted, and an empty
        // string fails because at least one digit is required.
        Pattern pattern = Pattern.compile("^[-\\+]?[0-9]+$");
        return pattern.matcher(str).matches();    
    } 
    
    /**
     * 判断参数是否为浮点数，如果是则返回True
     */
    private boolean isFloat(String str) { 
    	if(str == null){
    		return false;
    	}
        // An optional sign followed by digits with at most one dot and at least one digit, e.g. "1.5" or "-.5".
        Pattern pattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
        return pattern.matcher(str).matches();    
    }
}
