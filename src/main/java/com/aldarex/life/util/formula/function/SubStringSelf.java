/*
 * Formula function that cuts a substring from its first argument, using the next two as start and
 * end positions passed straight to String.substring. All three arguments are evaluated before any
 * type check, and the string must have type code 2 while both positions must have type code 0.
 */
package com.aldarex.life.util.formula.function;

import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.util.List;

public class SubStringSelf extends Function {
    public FormulaValue getValue(List argList) throws FormulaException {
        if (argList.size() != 3) {
            throw new FormulaException("Invalid Parameter Num of function SubStringSelf(string)! Need any Parameter, Input "
                    + argList.size());
        }
        
        CFormula stParam = (CFormula) argList.get(0);
        FormulaValue stData = stParam.getValue();
        
        stParam = (CFormula) argList.get(1);
        FormulaValue stStartOps = stParam.getValue(); //start index
        
        stParam = (CFormula) argList.get(2);
        FormulaValue stEndOps = stParam.getValue();  //end index
        
        String sData ="";
        int nStartOps = 0;
        int nEndOps = 0;
        
        if (stData.nDataType == 2 
                && stStartOps.nDataType == 0
                && stEndOps.nDataType == 0) {
            sData = stData.sStringValue();
            nStartOps = stStartOps.nIntValue();
            nEndOps = stEndOps.nIntValue();
        }else{
            throw new FormulaException("Invalid Parameter of function SubStringSelf(string)!");
        }

        FormulaValue stResult = new FormulaValue();
        // The end position is exclusive: "abcdef" with 1 and 4 gives "bcd". Positions that are
        // negative, past the length, or reversed make substring throw
        // StringIndexOutOfBoundsException, which is not converted to FormulaException.
        stResult.setValue(sData.substring(nStartOps, nEndOps));
        return stResult;
    }
}
