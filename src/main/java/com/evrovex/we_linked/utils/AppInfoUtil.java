/*
 * Reads this app's own PackageInfo, with no extra flags, and returns its version name or version
 * code. If the package manager cannot find the package, it returns a marker value instead.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of the installed app, from the package manager.
 */
public class AppInfoUtil {

	/**
	 * The versionName, or "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The stack trace is printed and the fallback returned, so callers never see the
			// exception.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The versionCode, or -1 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
