/*
 * Shares one Volley ImageLoader that fetches pictures through the queue RequestManager owns and
 * keeps the decoded bitmaps in an in-memory LRU cache. Callers get the loader from getInstance(),
 * whose lock means concurrent callers all see the same instance. A new manager, with a new empty
 * cache, is built when none exists or when RequestManager hands out a different queue than the one
 * this instance captured.
 */
package com.telretix.browser.request;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Loads pictures through the app's Volley queue, keeping recent ones in memory.
 */
public class ImageLoaderManager {

    /**
     * Replaced only inside the synchronized getInstance(), so reads and writes of it go through
     * one lock.
     */
    private static ImageLoaderManager instance;
    private final ImageLoader imageLoader;
    /**
     * Captured when the instance is built, and compared in getInstance() against the queue
     * RequestManager currently returns.
     */
    private final RequestQueue queue = RequestManager.getRequestQueue();

    private ImageLoaderManager() {
        // The size limit counts bitmap bytes rather than entries, because sizeOf is overridden.
        // For example, a 500x500 ARGB_8888 bitmap takes 1,000,000 bytes, so about four of them fit
        // before the least recently used one is evicted.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // The cache is keyed by whatever string the ImageLoader passes in. A hit returns the
        // bitmap at once, and a miss sends a request through the captured queue.
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized ImageLoaderManager getInstance() {
        // This check covers both the first call and any later swap of the shared queue, so the
        // loader never keeps using a queue that RequestManager no longer hands out.
        if (instance == null || instance.queue != RequestManager.getRequestQueue()) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }
}
