/* Stand-in for the Tencent WeChat open SDK (not served by any registry): a WeChat share message. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public String title;
	public String description;
	/** The thumbnail as JPEG bytes, as the SDK carries it. */
	public byte[] thumbData;
	/**
	 * Typed WXWebpageObject here; WeChat's SDK types it as IMediaObject.
	 */
	public WXWebpageObject mediaObject;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		thumbData = os.toByteArray();
	}
}
