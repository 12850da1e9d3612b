/*
 * Runs on the UI thread after a failed download and shows the main_wo resource as the ImageView's
 * background under the same border image. It sets no tag, so tapping the avatar shows the
 * adapter's toast.
 */
package com.brivenor.courier.common.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.brivenor.courier.R;

class SetPlaceholderRunnable implements Runnable {
    final ImageLoadCallback callback;

    SetPlaceholderRunnable(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Drawable drawable = callback.adapter.context.getResources().getDrawable(R.mipmap.main_wo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            callback.imageView.setBackground(drawable);
        } else {
            callback.imageView.setBackgroundDrawable(drawable);
        }
        callback.imageView.setImageResource(R.drawable.oval_courier_icon_border);
    }
}
