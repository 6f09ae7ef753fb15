/*
 * Volley ImageLoader memory cache keyed by URL: maxSize is a byte budget, and LruCache evicts
 * least recently used bitmaps once their summed sizes exceed it.
 */
package com.evrovex.we_linked.mode.images;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * ImageLoader 的内存缓存, 按图片字节数计算大小
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruImageCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Row bytes times rows, so a 100x50 ARGB_8888 bitmap counts 400 * 50 = 20000 bytes toward
        // maxSize.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
