/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the client counts as installed and the last share sent is kept in lastRequest. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

	/** The last request handed to sendRequest by any share API, or null. */
	public static SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				Log.d("WeiboShareSDK", "sendRequest " + appKey + " " + request.transaction);
				lastRequest = request;
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				// Never calls the handler and reports the intent as unhandled, unlike the SDK,
				// which passes the Weibo client's answer to onResponse.
				return false;
			}
		};
	}
}
