/*
 * Static helpers with no shared state: dp-to-pixel rounding, JPEG encoding into an in-memory
 * stream, and a two-pass decode that reads a file's size before choosing a power-of-two sample
 * size.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Screen-unit conversion, bitmap-to-upload-stream and sampled decoding of picture files.
 */
public class ImageUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The bitmap compressed to JPEG, as a stream ready for a multipart upload.
	 */
	public static InputStream bitmapToStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100; the whole encoded picture is held in memory before the stream is made.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Decodes the picture file at path, scaled down by a power of two so that it is still at
	 * least reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// A picture no larger than requested in both directions is decoded at full size.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles while halving again would still meet both sizes. A 4000 x 3000 file with
			// 1000 x 750 requested reaches 4, which decodes to 1000 x 750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
