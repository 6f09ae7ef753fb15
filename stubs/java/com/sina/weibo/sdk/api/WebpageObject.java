/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the web page part of a Weibo share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	/** The thumbnail as JPEG bytes, as the SDK carries it. */
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		thumbData = os.toByteArray();
	}
}
