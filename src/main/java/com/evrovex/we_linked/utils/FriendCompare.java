/*
 * Orders UserInfo by its first character, ignoring case, so lists group alphabetically.
 */
package com.evrovex.we_linked.utils;

import com.evrovex.we_linked.data.UserInfo;

import java.util.Comparator;

public class FriendCompare implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo lhs, UserInfo rhs) {
		return lhs.getFirstChar().compareToIgnoreCase(rhs.getFirstChar());
	}

}
