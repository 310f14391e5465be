/*
 * Formula function that returns the element count of an IndexedCollection argument as a decimal
 * string in a result tagged with type code 0. Bad input is handled in two ways: a wrong argument
 * count, or an argument whose type code is not 9, returns an otherwise empty result tagged 6
 * without throwing, while a type-9 value that is not an IndexedCollection raises FormulaException.
 */
package com.aldarex.life.util.formula.function;

import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.util.formula.CFormula;
import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;
import com.aldarex.util.formula.function.Function;

import java.util.List;

/**
 * 为获取IndexedCollection的大小添加的函数
 */
public class StringSizeOfIcoll extends Function {
    public FormulaValue getValue(List argList) throws FormulaException {
        FormulaValue stResult = new FormulaValue();
        stResult.nDataType = 6;

        if (argList.size() != 1) {
            return stResult;
        }
        CFormula stParam = (CFormula) argList.get(0);
        FormulaValue stValue = stParam.getValue();

        if (stValue.nDataType != 9) {
            return stResult;
        }
        DataElement deObject = (DataElement) stValue.getValue();
       
        if (deObject instanceof IndexedCollection) {
           stResult.nDataType = 0;
           // For a collection of three elements the result holds the string "3".
           stResult.sStringValue(String.valueOf(((IndexedCollection) deObject).size()));
        } else {
            throw new FormulaException("function SizeOfICollection 's paramater is not an IndexedCollection!");
        }

        return stResult;
    }
}
