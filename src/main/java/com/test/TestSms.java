/*
 * Replaces a list's first element with a built string and prints the list.
 */
package com.test;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public class TestSms {

	public static void main(String[] args) {

		StringBuilder str = new StringBuilder();
		
		String full = "zczxczx";
		str.append(full);

		List<String> list = new ArrayList<String>(Arrays.asList(new String[] { "1", "2", "3", "4" }));
		// Removing index 0 and then inserting at index 0 turns [1, 2, 3, 4] into [zczxczx, 2, 3,
		// 4].
		list.remove(0);
		list.add(0, str.toString());
		
		System.out.print(list.toString());
	}

}
