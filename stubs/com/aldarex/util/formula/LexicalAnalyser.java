// Stand-in for com.aldarex.util.formula.LexicalAnalyser of the maker's utility library
// (not served by any registry): splits a formula into tokens for CFormula.
package com.aldarex.util.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokens: numbers (12, 1.5), strings in single or double quotes, variables ("$name",
 * "$#name"), functions ("@Name"), bare words (true, false, null, other words are text), and
 * the operators || && ! == = != <> > >= < <= + - * / % ( ) ,
 */
public class LexicalAnalyser {

    static final int NUMBER = 0;
    static final int STRING = 1;
    static final int WORD = 2;
    static final int VARIABLE = 3;
    static final int FUNCTION = 4;
    static final int OPERATOR = 5;

    private static final String[] OPERATORS = {
        "||", "&&", "==", "!=", "<>", ">=", "<=", "!", "=", ">", "<", "+", "-", "*", "/", "%", "(", ")", ","
    };

    static class Token {
        final int kind;
        final String text;

        Token(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    final List<Token> tokens = new ArrayList<Token>();

    public void parseTheFormula(String formula) throws FormulaException {
        tokens.clear();
        int pos = 0;
        int length = formula.length();
        while (pos < length) {
            char c = formula.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (Character.isDigit(c)) {
                int end = pos;
                while (end < length && (Character.isDigit(formula.charAt(end)) || formula.charAt(end) == '.')) {
                    end++;
                }
                tokens.add(new Token(NUMBER, formula.substring(pos, end)));
                pos = end;
            } else if (c == '\'' || c == '"') {
                int end = formula.indexOf(c, pos + 1);
                if (end < 0) {
                    throw new FormulaException("Unterminated string in formula: " + formula);
                }
                tokens.add(new Token(STRING, formula.substring(pos + 1, end)));
                pos = end + 1;
            } else if (c == '$' || c == '@' || isNameChar(c)) {
                int end = pos + 1;
                while (end < length && isNameChar(formula.charAt(end))) {
                    end++;
                }
                int kind = c == '$' ? VARIABLE : c == '@' ? FUNCTION : WORD;
                tokens.add(new Token(kind, formula.substring(pos, end)));
                pos = end;
            } else {
                String operator = null;
                for (String candidate : OPERATORS) {
                    if (formula.startsWith(candidate, pos)) {
                        operator = candidate;
                        break;
                    }
                }
                if (operator == null) {
                    throw new FormulaException("Unexpected character '" + c + "' in formula: " + formula);
                }
                tokens.add(new Token(OPERATOR, operator));
                pos += operator.length();
            }
        }
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '.';
    }
}
