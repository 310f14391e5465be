// Stand-in for com.aldarex.util.algorithm.RandomStringUtils of the maker's utility library
// (not served by any registry): random strings drawn from character ranges, onto SecureRandom.
package com.aldarex.util.algorithm;

import java.security.SecureRandom;

public class RandomStringUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns count characters drawn from ranges, written as "0-9|A-Z|a-z" (a part that is not
     * "x-y" allows each of its characters), leaving out every character of exclude (may be null).
     */
    public static String random(int count, String ranges, String exclude) {
        StringBuilder pool = new StringBuilder();
        for (String part : ranges.split("\\|")) {
            if (part.length() == 3 && part.charAt(1) == '-') {
                for (char c = part.charAt(0); c <= part.charAt(2); c++) {
                    add(pool, c, exclude);
                }
            } else {
                for (char c : part.toCharArray()) {
                    add(pool, c, exclude);
                }
            }
        }
        if (pool.length() == 0) {
            throw new IllegalArgumentException("No characters to choose from: " + ranges);
        }
        StringBuilder result = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            result.append(pool.charAt(RANDOM.nextInt(pool.length())));
        }
        return result.toString();
    }

    private static void add(StringBuilder pool, char c, String exclude) {
        if ((exclude == null || exclude.indexOf(c) < 0) && pool.indexOf(String.valueOf(c)) < 0) {
            pool.append(c);
        }
    }
}
