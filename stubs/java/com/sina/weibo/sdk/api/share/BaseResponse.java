/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the Weibo client's answer to a share. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
}
