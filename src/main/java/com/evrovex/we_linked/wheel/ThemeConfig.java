package com.evrovex.we_linked.wheel;

import android.content.Context;

/**
 * 更换皮肤
 */
public final class ThemeConfig {

	/**
	 * These labels are fixed strings; ctx is not read.
	 */
	public static String getDayString(Context ctx) {
		String s = "日";
		return s;
	}

	public static String getYearString(Context ctx) {
		String s = "年";
		return s;
	}

	public static String getMonthString(Context ctx) {
		String s = "月";
		return s;
	}

}
