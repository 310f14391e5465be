/*
 * Enum with no constants, so values() returns an empty array.
 */
package com.aldarex.life.credit.constant;

public enum TransCode {
	
	;
	
	
}
