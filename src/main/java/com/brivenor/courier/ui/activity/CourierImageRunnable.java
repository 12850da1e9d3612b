/*
 * Puts one downloaded image into the banner slot whose index the download reported.
 */
package com.brivenor.courier.ui.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.model.Remark;
import com.brivenor.courier.common.util.BitmapCache;

class CourierImageRunnable implements Runnable {
    final CourierImageCallback callback;
    final String imagePath;
    final int position;

    CourierImageRunnable(CourierImageCallback callback, String imagePath, int position) {
        this.callback = callback;
        this.imagePath = imagePath;
        this.position = position;
    }

    @Override
    public void run() {
        // BitmapCache loads the file using the screen width and the empty_photo resource id. The
        // bitmap goes to the ImageView at the same position, and that position's Remark in
        // albumUrls gets the local path as its text, so both lists need at least position+1
        // entries.
        Bitmap bitmap = BitmapCache.getInstance()
                .loadBitmap(imagePath, callback.activity.mSession.getScreenWidth(), R.mipmap.empty_photo);
        ((ImageView) callback.activity.bannerViews.get(position)).setImageBitmap(bitmap);
        ((Remark) callback.activity.albumUrls.get(position)).setText(imagePath);
    }
}
