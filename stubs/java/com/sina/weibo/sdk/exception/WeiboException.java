/* Stand-in for the Sina Weibo Android SDK (not served by any registry): error reported by the sign-in. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
