package com.evrovex.we_linked.weibo.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

/**
 * Gives the Weibo SDK's AbsOpenAPI base an OAuth2 access token and keeps the home timeline
 * endpoint address.
 */
public class TimeLineAPI extends AbsOpenAPI {

	private final String TIMELINE_URL = "https://api.weibo.com/2/statuses/home_timeline.json";

	public TimeLineAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
}
