/*
 * Reduces a contact sort key to a single index letter, A-Z or #, matching the sections of the
 * contact lists' alphabet.
 */
package com.evrovex.we_linked.utils;

/**
 * Index letter of a contact for the "#A..Z" alphabet of the contact lists.
 */
public class StringUtil {

	/**
	 * The upper-case first letter of sortKey (a contact's sort key, which is pinyin for Chinese
	 * names, or the name itself), or "#" when it does not start with a letter A-Z.
	 */
	public static String getFirstChar(String sortKey) {
		if (sortKey != null) {
			// Leading spaces are skipped: ' li' gives L, while '3com' gives #.
			String first = sortKey.trim();
			if (first.length() > 0) {
				char c = Character.toUpperCase(first.charAt(0));
				if (c >= 'A' && c <= 'Z') {
					return String.valueOf(c);
				}
			}
		}
		return "#";
	}
}
