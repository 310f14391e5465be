/*
 * Formula function that takes one argument, evaluates it, and returns the runtime parameter it
 * names, looked up through LifeStandard.getRuntimeParam. The argument must evaluate to type code
 * 2, and the value found is returned in a new result tagged with that same type code.
 */
package com.aldarex.life.util.formula.function;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.util.List;

/**
 * This formula is to get runtime parameter.  
 *
 */
public class RuntimeParam extends Function {
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 1) {
            throw new FormulaException("Invalid Paramater function SysParam(string)!");
        }
        // Arguments arrive as CFormula objects and are evaluated here with getValue, so a nested
        // expression can supply the parameter name.
        CFormula stParam = (CFormula) argList.get(0);
        FormulaValue stValue = stParam.getValue(); 

        if (stValue.nDataType != 2) {
            throw new FormulaException("Invalid Paramater function SysParam(string)!");
        }

        String sRunTimeParameter = (String) stValue.getValue();
        String sRunTimeValue = "";
        try {
            sRunTimeValue=LifeStandard.getRuntimeParam(sRunTimeParameter, "");
        } catch (TranFailException e) {
            throw new FormulaException("Get runtime parameter failed.",e);
        }
        
        
        
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 2;
        stResult.sStringValue(sRunTimeValue);
        
        return stResult;
    }

}
