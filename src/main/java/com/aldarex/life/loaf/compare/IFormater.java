/*
 * Converts one raw field value into its display text.
 */
package com.aldarex.life.loaf.compare;

public interface IFormater {
	String format(String originalValue);
}
