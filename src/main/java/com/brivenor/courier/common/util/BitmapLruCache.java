/*
 * Cache used by BitmapCache, measuring each entry in kilobytes so its capacity can be given as a
 * kilobyte budget.
 */
package com.brivenor.courier.common.util;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int cacheSize) {
        super(cacheSize);
        this.owner = owner;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        onBitmapEvicted(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (Bitmap) value);
    }

    // size of a bitmap in kilobytes
    protected int bitmapSize(String key, Bitmap value) {
        // Bytes per row times rows, divided by 1024: a 400 by 300 ARGB_8888 bitmap has 1,600-byte
        // rows, so 480,000 bytes gives 468; anything under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    // no extra handling when an entry is removed
    protected void onBitmapEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    }

}
