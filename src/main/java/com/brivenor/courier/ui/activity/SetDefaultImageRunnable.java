/*
 * Runs on the ImageView's queue after a failed avatar download. It sets main_wo as the background
 * and draws oval_courier_icon_border as the image over it.
 */
package com.brivenor.courier.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.brivenor.courier.R;

class SetDefaultImageRunnable implements Runnable {
    final ImageLoadCallback callback;

    SetDefaultImageRunnable(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        Drawable drawable = callback.handler.activity.getResources().getDrawable(R.mipmap.main_wo);
        // setBackground exists from API 16 (JELLY_BEAN); older devices fall back to the deprecated
        // setBackgroundDrawable, which is why deprecation warnings are suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            callback.imageView.setBackground(drawable);
        } else {
            callback.imageView.setBackgroundDrawable(drawable);
        }
        callback.imageView.setImageResource(R.drawable.oval_courier_icon_border);
    }
}
