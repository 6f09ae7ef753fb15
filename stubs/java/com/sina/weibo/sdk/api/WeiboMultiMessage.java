/* Stand-in for the Sina Weibo Android SDK (not served by any registry): a Weibo share of text, web page and picture. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
