/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the GUID helper. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
