/*
 * Lazily created singleton. init builds a byte-sized BitmapLruImageCache and an ImageLoader over
 * RequestManager's shared queue, so RequestManager.init must run first. getImageLoader returns
 * null until init has been called, and each init call replaces both the cache and the loader.
 */
package com.evrovex.we_linked.mode.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.we_linked.mode.RequestManager;

/**
 * 持有 Volley ImageLoader 的单例, 图片只缓存在内存 LruCache (cacheSize 字节) 中, 其余参数不用
 */
public class ImageCacheManager {

    public enum CacheType {
        MEMORY
    }

    private static ImageCacheManager mInstance;

    private ImageLoader mImageLoader;
    private ImageLoader.ImageCache mImageCache;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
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
