/* Stand-in for the Tencent WeChat open SDK (not served by any registry): WeChat counts as installed and the last request sent is kept in lastRequest. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	/** The last request handed to sendReq by any WeChat API, or null. */
	public static SendMessageToWX.Req lastRequest;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.d("WXAPIFactory", "sendReq " + appId + " " + req.transaction);
				lastRequest = req;
				// Always true and req goes unchecked; WeChat's SDK returns false for invalid
				// requests.
				return true;
			}
		};
	}
}
