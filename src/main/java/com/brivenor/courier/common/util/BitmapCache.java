package com.brivenor.courier.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("NewApi")
public class BitmapCache {

    private static volatile BitmapCache instance;
    private static LruCache lruCache;
    private static Context appContext = null;

    /**
     * appContext is set only when this overload creates the instance; decodeResource needs it, so
     * this must run before the no-argument overload.
     */
    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                appContext = context.getApplicationContext();
                instance = new BitmapCache();
            }
        }
        return instance;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                instance = new BitmapCache();
            }
        }
        return instance;
    }

    private BitmapCache() {
        // One eighth of the maximum heap in kilobytes, e.g. 268,435,456 gives 32,768. The limit is
        // compared against the sum of BitmapLruCache.sizeOf values, which count kilobytes.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 8 / 1024;
        // lruCache is static, so building a new instance replaces the cache.
        lruCache = new BitmapLruCache(this, cacheSize);
    }

    public void clear() {
        if (lruCache != null && lruCache.size() > 0) {
            lruCache.evictAll();
        }
    }

    public void putBitmap(String key, Bitmap value) {
        // Never overwrites an existing entry; a null key or value is ignored.
        if (lruCache.get(key) == null && key != null && value != null) {
            lruCache.put(key, value);
        }
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap =(Bitmap) lruCache.get(key);
        if(key==null){
            return null;
        }
        return bitmap;
    }

    public void removeBitmap(String key) {
        if (key != null && lruCache != null) {
            // The removed bitmap is recycled, so no view may still be showing it.
            Bitmap bitmap = (Bitmap) lruCache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The file is decoded on every call. If the key is already cached, the new decode is dropped
     * and the cached bitmap is returned.
     */
    public Bitmap loadBitmap(File file) {
        String key = file.getAbsolutePath();
        putBitmap(key, decodeFile(key));
        return getBitmap(key);
    }

    public Bitmap loadBitmap(final int resId) {
        String key = Integer.toString(resId);
        putBitmap(key, decodeResource(resId));
        return getBitmap(key);
    }

    public void removeBitmap(final int resId) {
        String key = Integer.toString(resId);
        removeBitmap(key);
    }

    public boolean containsBitmap(String key) {
        return lruCache.get(key)!=null;
    }

    public Bitmap decodeFile(final String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (!file.isDirectory() && file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (final FileNotFoundException e) {
                return bitmap;
            }
            // Tries twice: an OutOfMemoryError empties the cache and requests a GC before the second
            // try, and a second one returns null. Any other exception returns null. The stream is
            // closed in every case.
            try {
                for (int tries = 0; tries < 2; tries++) {
                    try {
                        trimMemoryIfNeeded();
                        FileDescriptor descriptor = fis.getFD();
                        bitmap = BitmapFactory.decodeFileDescriptor(descriptor);
                        return bitmap;
                    } catch (final OutOfMemoryError e) {
                        lruCache.evictAll();
                        System.gc();
                    } catch (Exception e) {
                        return bitmap;
                    }
                }
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    private Bitmap decodeResource(final int resId) {
        Bitmap bitmap = null;
        try {
            trimMemoryIfNeeded();
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId);

        } catch (final OutOfMemoryError e) {
            lruCache.evictAll();
            System.gc();
            // Retries once after the cache is emptied; a second OutOfMemoryError gives null.
            try {
                bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId);
            } catch (final OutOfMemoryError again) {
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmap(String path, int showWidth, int fallbackResId) {
        File file = new File(path);
        if(file.exists()){
            // Tries twice: an OutOfMemoryError empties the cache and requests a GC before the second
            // try. A second one, or any other exception, falls back to fallbackResId below.
            for (int tries = 0; tries < 2; tries++) {
                try {
                    trimMemoryIfNeeded();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, so no pixels are allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = 1;
                    if (options.outWidth > showWidth) {
                        // For example, 1000 px wide with showWidth 100 gives 10; 250 px gives
                        // round(2.5) = 3.
                        options.inSampleSize = Math.round((float) options.outWidth / showWidth);
                    }
                    options.inJustDecodeBounds = false;
                    return BitmapFactory.decodeFile(path, options);
                } catch (final OutOfMemoryError e) {
                    lruCache.evictAll();
                    System.gc();
                } catch (Exception e){
                    e.printStackTrace();
                    break;
                }
            }
        }
        // Falls back to the cached resource fallbackResId; 0 means no fallback, so the result is null.
        if(fallbackResId==0){
            return null;
        }
        return BitmapCache.getInstance().loadBitmap(fallbackResId);
    }

    // clears the cache once the used heap exceeds 60% of the maximum heap
    private void trimMemoryIfNeeded() {
        // For example, a maximum of 256 MB and a total of 160 MB gives 160 > 153.6, so the cache
        // is emptied.
        int maxMemoryMb = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
        int usedMemoryMb = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
        if(usedMemoryMb>maxMemoryMb*0.6){
            lruCache.evictAll();
        }
    }

}
