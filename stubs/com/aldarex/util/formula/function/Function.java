// Stand-in for com.aldarex.util.formula.function.Function of the maker's utility library
// (not served by any registry): a function that formulas call as "@Name(arg, ...)".
package com.aldarex.util.formula.function;

import com.aldarex.util.formula.FormulaException;
import com.aldarex.util.formula.FormulaValue;

import java.util.List;

public abstract class Function {

    /** Computes the result; each element of argList is an unevaluated CFormula. */
    public abstract FormulaValue getValue(List argList) throws FormulaException;
}
