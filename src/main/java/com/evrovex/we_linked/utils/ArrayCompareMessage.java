/*
 * Sorts unread messages oldest first by creation time. Equal times compare as zero, so a stable
 * sort keeps their original order.
 */
package com.evrovex.we_linked.utils;

import com.evrovex.we_linked.data.UnReadMessage;

import java.util.Comparator;

public class ArrayCompareMessage implements Comparator<UnReadMessage> {

	@Override
	public int compare(UnReadMessage lhs, UnReadMessage rhs) {
		// 按创建时间升序
		if (lhs.getCreateTime() > rhs.getCreateTime()) {
			return 1;
		}
		return lhs.getCreateTime() < rhs.getCreateTime() ? -1 : 0;
	}

}
