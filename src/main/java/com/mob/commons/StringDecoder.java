/*
 * Stand-in: the strings passed here are hidden from readers on purpose, and this project
 * decodes none of them. decode returns its argument unchanged.
 */
package com.mob.commons;

public class StringDecoder {
	/**
	 * Returns its argument unchanged; a null argument comes back as null.
	 */
	public static String decode(String s) {
		return s;
	}
}
