/* Stand-in for the Sina Weibo Android SDK (not served by any registry): told when the user declines to install the Weibo client. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	void onCancel();
}
