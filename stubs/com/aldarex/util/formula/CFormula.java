// Stand-in for com.aldarex.util.formula.CFormula of the maker's utility library
// (not served by any registry): a parsed formula that evaluates to a FormulaValue.
package com.aldarex.util.formula;

import com.aldarex.util.formula.LexicalAnalyser.Token;
import com.aldarex.util.formula.function.Function;
import com.aldarex.util.formula.function.FunctionManager;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * A formula, and each of its parts, is a CFormula. Precedence from low to high: ||, &&,
 * equality (== = != <>), order (> >= < <=), + -, * / %, unary ! -. Numbers compare as numbers
 * (also against text that reads as a number), other values by their text; + joins text.
 * Function arguments are handed to the function unevaluated, as CFormula parts.
 */
public class CFormula {

    private static final int LITERAL = 0;
    private static final int VARIABLE = 1;
    private static final int FUNCTION = 2;
    private static final int UNARY = 3;
    private static final int BINARY = 4;

    private int kind;
    private String name;
    private FormulaValue literal;
    private final List<CFormula> parts = new ArrayList<CFormula>();
    private CFormula root = this;
    private VariableController variableController;

    public void setVariableController(VariableController variableController) {
        this.variableController = variableController;
    }

    public void setContent(LexicalAnalyser lexical) throws FormulaException {
        Parser parser = new Parser(lexical.tokens, this);
        CFormula top = parser.parseOr();
        if (parser.pos < lexical.tokens.size()) {
            throw new FormulaException("Unexpected '" + lexical.tokens.get(parser.pos).text + "' in formula");
        }
        kind = top.kind;
        name = top.name;
        literal = top.literal;
        parts.clear();
        parts.addAll(top.parts);
    }

    public FormulaValue getValue() throws FormulaException {
        switch (kind) {
        case LITERAL:
            FormulaValue copy = new FormulaValue();
            copy.setValue(literal.getValue());
            return copy;
        case VARIABLE:
            return variable();
        case FUNCTION:
            Function function = FunctionManager.getFunction(name);
            if (function == null) {
                throw new FormulaException("Unknown function " + name);
            }
            return orNone(function.getValue(parts));
        case UNARY:
            FormulaValue operand = parts.get(0).getValue();
            FormulaValue result = new FormulaValue();
            if ("!".equals(name)) {
                result.bBooleanValue(!truth(operand));
            } else {
                BigDecimal negated = number(operand, true).negate();
                result.setValue(operand.nDataType == FormulaValue.INTEGER ? (Object) negated.toBigInteger() : negated);
            }
            return result;
        default:
            return binary();
        }
    }

    private FormulaValue variable() throws FormulaException {
        VariableController controller = root.variableController;
        if (controller == null) {
            throw new FormulaException("No variable controller for " + name);
        }
        try {
            return orNone(controller.getVariableValue(name));
        } catch (FormulaException e) {
            throw e;
        } catch (Exception e) {
            throw new FormulaException("Cannot get variable " + name, e);
        }
    }

    private FormulaValue binary() throws FormulaException {
        FormulaValue left = parts.get(0).getValue();
        FormulaValue result = new FormulaValue();
        if ("||".equals(name) || "&&".equals(name)) {
            boolean value = truth(left);
            boolean decided = "&&".equals(name) ? !value : value;
            result.bBooleanValue(decided ? value : truth(parts.get(1).getValue()));
            return result;
        }
        FormulaValue right = parts.get(1).getValue();
        if ("==".equals(name) || "=".equals(name)) {
            result.bBooleanValue(same(left, right));
        } else if ("!=".equals(name) || "<>".equals(name)) {
            result.bBooleanValue(!same(left, right));
        } else if (">".equals(name)) {
            result.bBooleanValue(order(left, right) > 0);
        } else if (">=".equals(name)) {
            result.bBooleanValue(order(left, right) >= 0);
        } else if ("<".equals(name)) {
            result.bBooleanValue(order(left, right) < 0);
        } else if ("<=".equals(name)) {
            result.bBooleanValue(order(left, right) <= 0);
        } else if ("+".equals(name) && (!isNumber(left) || !isNumber(right))) {
            result.setValue(text(left) + text(right));
        } else {
            arithmetic(left, right, result);
        }
        return result;
    }

    private void arithmetic(FormulaValue left, FormulaValue right, FormulaValue result) throws FormulaException {
        BigDecimal a = number(left, true);
        BigDecimal b = number(right, true);
        BigDecimal value;
        try {
            if ("+".equals(name)) {
                value = a.add(b);
            } else if ("-".equals(name)) {
                value = a.subtract(b);
            } else if ("*".equals(name)) {
                value = a.multiply(b);
            } else if ("/".equals(name)) {
                value = a.divide(b, MathContext.DECIMAL64);
            } else {
                value = a.remainder(b);
            }
        } catch (ArithmeticException e) {
            throw new FormulaException("Cannot compute " + a + " " + name + " " + b, e);
        }
        boolean integral = left.nDataType == FormulaValue.INTEGER && right.nDataType == FormulaValue.INTEGER
                && value.stripTrailingZeros().scale() <= 0;
        result.setValue(integral ? (Object) value.toBigInteger() : value);
    }

    private static FormulaValue orNone(FormulaValue value) {
        return value == null ? new FormulaValue() : value;
    }

    private static boolean truth(FormulaValue value) throws FormulaException {
        if (!(value.getValue() instanceof Boolean)) {
            throw new FormulaException("Not a boolean: " + value.getValue());
        }
        return value.bBooleanValue();
    }

    private static boolean isNumber(FormulaValue value) {
        return value.nDataType == FormulaValue.INTEGER || value.nDataType == FormulaValue.DECIMAL
                || value.getValue() instanceof Number;
    }

    /** The value as a number, or null when it does not read as one (an exception if required). */
    private static BigDecimal number(FormulaValue value, boolean required) throws FormulaException {
        Object object = value.getValue();
        if (object instanceof Number || object instanceof String) {
            try {
                return new BigDecimal(object.toString().trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        if (required) {
            throw new FormulaException("Not a number: " + object);
        }
        return null;
    }

    private static String text(FormulaValue value) {
        return value.getValue() == null ? "" : value.getValue().toString();
    }

    private static boolean same(FormulaValue left, FormulaValue right) throws FormulaException {
        Object a = left.getValue();
        Object b = right.getValue();
        if (a == null || b == null) {
            return a == b;
        }
        if (isNumber(left) || isNumber(right)) {
            BigDecimal x = number(left, false);
            BigDecimal y = number(right, false);
            if (x != null && y != null) {
                return x.compareTo(y) == 0;
            }
        }
        return a.toString().equals(b.toString());
    }

    private static int order(FormulaValue left, FormulaValue right) throws FormulaException {
        if (left.getValue() == null || right.getValue() == null) {
            throw new FormulaException("Cannot order a missing value");
        }
        BigDecimal x = number(left, false);
        BigDecimal y = number(right, false);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return text(left).compareTo(text(right));
    }

    /** Recursive-descent parser over the tokens; every part it makes shares the root. */
    private static class Parser {
        private final List<Token> tokens;
        private final CFormula root;
        private int pos;

        Parser(List<Token> tokens, CFormula root) {
            this.tokens = tokens;
            this.root = root;
        }

        CFormula parseOr() throws FormulaException {
            CFormula left = parseAnd();
            while (accept("||")) {
                left = node(BINARY, "||", left, parseAnd());
            }
            return left;
        }

        private CFormula parseAnd() throws FormulaException {
            CFormula left = parseEquality();
            while (accept("&&")) {
                left = node(BINARY, "&&", left, parseEquality());
            }
            return left;
        }

        private CFormula parseEquality() throws FormulaException {
            CFormula left = parseOrder();
            String operator;
            while ((operator = acceptOne("==", "=", "!=", "<>")) != null) {
                left = node(BINARY, operator, left, parseOrder());
            }
            return left;
        }

        private CFormula parseOrder() throws FormulaException {
            CFormula left = parseSum();
            String operator;
            while ((operator = acceptOne(">", ">=", "<", "<=")) != null) {
                left = node(BINARY, operator, left, parseSum());
            }
            return left;
        }

        private CFormula parseSum() throws FormulaException {
            CFormula left = parseProduct();
            String operator;
            while ((operator = acceptOne("+", "-")) != null) {
                left = node(BINARY, operator, left, parseProduct());
            }
            return left;
        }

        private CFormula parseProduct() throws FormulaException {
            CFormula left = parseUnary();
            String operator;
            while ((operator = acceptOne("*", "/", "%")) != null) {
                left = node(BINARY, operator, left, parseUnary());
            }
            return left;
        }

        private CFormula parseUnary() throws FormulaException {
            String operator = acceptOne("!", "-");
            if (operator != null) {
                return node(UNARY, operator, parseUnary(), null);
            }
            return parsePrimary();
        }

        private CFormula parsePrimary() throws FormulaException {
            if (pos >= tokens.size()) {
                throw new FormulaException("Formula ends too early");
            }
            Token token = tokens.get(pos++);
            if (token.kind == LexicalAnalyser.OPERATOR) {
                if (!"(".equals(token.text)) {
                    throw new FormulaException("Unexpected '" + token.text + "' in formula");
                }
                CFormula inner = parseOr();
                expect(")");
                return inner;
            }
            if (token.kind == LexicalAnalyser.VARIABLE) {
                return node(VARIABLE, token.text, null, null);
            }
            if (token.kind == LexicalAnalyser.FUNCTION) {
                CFormula call = node(FUNCTION, token.text, null, null);
                expect("(");
                if (!accept(")")) {
                    do {
                        call.parts.add(parseOr());
                    } while (accept(","));
                    expect(")");
                }
                return call;
            }
            FormulaValue value = new FormulaValue();
            if (token.kind == LexicalAnalyser.NUMBER) {
                try {
                    BigDecimal number = new BigDecimal(token.text);
                    value.setValue(token.text.indexOf('.') < 0 ? (Object) number.toBigInteger() : number);
                } catch (NumberFormatException e) {
                    throw new FormulaException("Bad number " + token.text, e);
                }
            } else if (token.kind == LexicalAnalyser.WORD && "true".equalsIgnoreCase(token.text)) {
                value.bBooleanValue(true);
            } else if (token.kind == LexicalAnalyser.WORD && "false".equalsIgnoreCase(token.text)) {
                value.bBooleanValue(false);
            } else if (token.kind == LexicalAnalyser.WORD && "null".equalsIgnoreCase(token.text)) {
                value.setValue(null);
            } else {
                value.setValue(token.text);
            }
            CFormula constant = node(LITERAL, null, null, null);
            constant.literal = value;
            return constant;
        }

        private CFormula node(int kind, String name, CFormula first, CFormula second) {
            CFormula node = new CFormula();
            node.root = root;
            node.kind = kind;
            node.name = name;
            if (first != null) {
                node.parts.add(first);
            }
            if (second != null) {
                node.parts.add(second);
            }
            return node;
        }

        private boolean accept(String operator) {
            return acceptOne(operator) != null;
        }

        private String acceptOne(String... operators) {
            if (pos < tokens.size() && tokens.get(pos).kind == LexicalAnalyser.OPERATOR) {
                for (String operator : operators) {
                    if (operator.equals(tokens.get(pos).text)) {
                        pos++;
                        return operator;
                    }
                }
            }
            return null;
        }

        private void expect(String operator) throws FormulaException {
            if (!accept(operator)) {
                throw new FormulaException("Missing '" + operator + "' in formula");
            }
        }
    }
}
