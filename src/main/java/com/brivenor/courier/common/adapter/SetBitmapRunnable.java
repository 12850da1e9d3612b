/*
 * Runs on the UI thread after a successful download. It loads the bitmap for the downloaded key
 * from BitmapCache, crops it to a circle and sets it as the ImageView's background, with a border
 * drawable as the foreground image. The key is stored as the view's tag for ItemAdapter.onClick.
 */
package com.brivenor.courier.common.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.BitmapCache;
import com.brivenor.courier.common.util.ImageUtils;

class SetBitmapRunnable implements Runnable {
    final ImageLoadCallback callback;
    final String key;

    SetBitmapRunnable(ImageLoadCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(key, 100, R.mipmap.main_wo);
        BitmapDrawable drawable = new BitmapDrawable(callback.adapter.context.getResources(), ImageUtils.circleCrop(bitmap));
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            callback.imageView.setBackground(drawable);
        } else {
            callback.imageView.setBackgroundDrawable(drawable);
        }
        callback.imageView.setImageResource(R.drawable.oval_courier_icon_border);
        callback.imageView.setTag(key);  // 设置Tag，图片查看时使用
    }
}
