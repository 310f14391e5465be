// Stand-in for com.aldarex.util.formula.VariableController of the maker's utility library
// (not served by any registry): supplies the value of a "$..." variable in a formula.
package com.aldarex.util.formula;

public interface VariableController {

    /** Gets the value of the variable, whose name is given as written, "$" included. */
    FormulaValue getVariableValue(String variableName) throws Exception;
}
