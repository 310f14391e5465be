// Stand-in for com.aldarex.util.formula.function.FunctionManager of the maker's utility library
// (not served by any registry): the registry of formula functions by name.
package com.aldarex.util.formula.function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FunctionManager {

    private static final Map<String, Function> FUNCTIONS = new ConcurrentHashMap<String, Function>();

    /** Registers a function under its name as written in formulas, "@" included (e.g. "@Like"). */
    public static void registFunction(String name, Function function) {
        FUNCTIONS.put(name, function);
    }

    public static Function getFunction(String name) {
        return FUNCTIONS.get(name);
    }
}
