// Stand-in for com.aldarex.util.formula.FormulaException of the maker's utility library
// (not served by any registry): the error of parsing or evaluating a formula.
package com.aldarex.util.formula;

public class FormulaException extends Exception {

    public FormulaException(String message) {
        super(message);
    }

    public FormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}
