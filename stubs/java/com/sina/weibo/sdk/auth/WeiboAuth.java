/* Stand-in for the Sina Weibo Android SDK (not served by any registry): signs in at once, without the Weibo page, as the user in system property "weibo.uid" (default "1000001"). */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class WeiboAuth {

	/** Lifetime of a handed-out token, in seconds (as the "expires_in" of a real sign-in). */
	private static final String EXPIRES_IN = "157680000";

	/**
	 * Ignores all its arguments, which the SDK uses to build the Weibo authorization request.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/**
	 * Calls listener.onComplete at once with "uid", "access_token" and "expires_in", which
	 * {@link Oauth2AccessToken#parseAccessToken(Bundle)} reads.
	 */
	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("weibo.uid", "1000001");
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "token-" + uid);
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}
}
