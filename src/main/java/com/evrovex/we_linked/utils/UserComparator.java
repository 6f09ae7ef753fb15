/*
 * Orders users alphabetically by name, ignoring case, and throws NullPointerException if o1's name
 * is null.
 */
package com.evrovex.we_linked.utils;

import com.evrovex.we_linked.data.UserInfo;

import java.util.Comparator;

public class UserComparator implements Comparator<UserInfo> {
    
	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		return o1.getName().compareToIgnoreCase(o2.getName());
	}
}
