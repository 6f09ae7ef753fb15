/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the request that hands a share to the Weibo client. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	public String transaction;
	public WeiboMultiMessage multiMessage;
}
