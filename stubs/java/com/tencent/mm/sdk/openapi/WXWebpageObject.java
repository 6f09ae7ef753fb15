/* Stand-in for the Tencent WeChat open SDK (not served by any registry): the web page shared to WeChat. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
