/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the text part of a Weibo share. */
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
