/*
 * Each getter returns a fixed single Chinese character for a day, year or month label.
 */
package com.evrovex.we_linked.wheel;

import android.content.Context;

/**
 * 更换皮肤
 */
public final class ThemeConfig {

	public static String getDayString(Context ctx) {
		return "日";
	}

	public static String getYearString(Context ctx) {
		return "年";
	}

	public static String getMonthString(Context ctx) {
		return "月";
	}

}
