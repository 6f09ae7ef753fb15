/* Stand-in for the Tencent WeChat open SDK (not served by any registry): the WeChat API, made by WXAPIFactory.createWXAPI. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
