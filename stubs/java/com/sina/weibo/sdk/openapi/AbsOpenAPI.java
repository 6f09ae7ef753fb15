/* Stand-in for the Sina Weibo Android SDK (not served by any registry): base of the open API clients, holding the token. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public abstract class AbsOpenAPI {

	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}
}
