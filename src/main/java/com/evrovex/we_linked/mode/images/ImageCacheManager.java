package com.evrovex.we_linked.mode.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.we_linked.mode.RequestManager;

/**
 * Singleton owning the Volley ImageLoader. It keeps the bitmaps in a memory LruCache of
 * cacheSize bytes; the other parameters are accepted but not used.
 */
public class ImageCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;
	private ImageLoader.ImageCache mImageCache;

	public static synchronized ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	public void init(Context context, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		mImageCache = new BitmapLruImageCache(cacheSize);
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), mImageCache);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
