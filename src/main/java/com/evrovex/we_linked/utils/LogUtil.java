/*
 * Prints tagged lines to standard output, gated by AppInfoConstant.TEST_SERVICE: printOutInfo
 * prints only when it is true and printOutTraceInfo only when it is false; the tag is LogUtil or
 * the given class name.
 */
package com.evrovex.we_linked.utils;

public class LogUtil {

	private static final String TAG = "LogUtil";

	public static void printOutInfo(String infoTxt) {
		if(AppInfoConstant.TEST_SERVICE){
			System.out.println(TAG + " --> "+infoTxt);
		}
	}

	public static void printOutInfo(String className, String infoTxt) {
		if(AppInfoConstant.TEST_SERVICE){
			System.out.println(className + " --> "+infoTxt);
		}
	}
	public static void printOutTraceInfo(String infoTxt) {
		if(!AppInfoConstant.TEST_SERVICE){
			System.out.println(TAG + " --> "+infoTxt);
		}
	}
	public static void printOutTraceInfo(String className, String infoTxt) {
		if(!AppInfoConstant.TEST_SERVICE){
			System.out.println(className + " --> "+infoTxt);
		}
	}
}
