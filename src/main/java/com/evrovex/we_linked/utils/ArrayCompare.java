/*
 * Orders contacts by their first-character string, ignoring case, so "b" sorts before "C".
 */
package com.evrovex.we_linked.utils;

import com.evrovex.we_linked.data.UContact;

import java.util.Comparator;

public class ArrayCompare implements Comparator<UContact> {

	@Override
	public int compare(UContact lhs, UContact rhs) {
		 return lhs.getFirstChar().compareToIgnoreCase(rhs.getFirstChar());
	}

}
