/*
 * Formula function that takes one argument naming a system parameter, evaluates it, and returns
 * the value found by LifeStandard.getSystemParam as a result tagged with type code 2. It requires
 * exactly one argument of type code 2 before the lookup is made.
 */
package com.aldarex.life.util.formula.function;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.util.List;

/**
 * This formula is to get system parameter.  
 *
 */
public class SystemParam extends Function {
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 1) {
            throw new FormulaException("Invalid Paramater function SysParam(string)!");
        }
        CFormula stParam = (CFormula) argList.get(0);
        FormulaValue stValue = stParam.getValue(); 

        if (stValue.nDataType != 2) {
            throw new FormulaException("Invalid Paramater function SysParam(string)!");
        }

        String sSystemParameter = (String) stValue.getValue();
        
        String sParameterValue = null;
        
        sParameterValue=LifeStandard.getSystemParam(sSystemParameter);
        
        // A null from the lookup is treated as an undefined parameter and turned into a
        // FormulaException naming it, so the formula stops instead of carrying on with a null
        // string.
        if(sParameterValue==null){
            throw new FormulaException("System Parameter "+sSystemParameter+" is not defined(PUB_SYSPAR).");
        }
        
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 2;
        stResult.sStringValue(sParameterValue);
        
        return stResult;
    }

}
