/*
 * Empty public class with no members.
 */
package com.aldarex.life.credit.main;

public class MainApi {
	
}
