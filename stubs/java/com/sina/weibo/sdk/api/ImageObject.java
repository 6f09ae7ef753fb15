/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the picture part of a Weibo share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

	/** The picture as JPEG bytes, as the SDK carries it. */
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
		imageData = os.toByteArray();
	}
}
