/* Stand-in for the Sina Weibo Android SDK (not served by any registry): receiver of the Weibo client's answer. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
