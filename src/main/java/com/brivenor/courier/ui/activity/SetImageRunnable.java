/*
 * Posted after a successful download, this hands the downloaded file path and the target ImageView
 * to MainActivity.loadAvatar on the UI thread.
 */
package com.brivenor.courier.ui.activity;

class SetImageRunnable implements Runnable {
    final ImageLoadCallback callback;
    final String path;

    SetImageRunnable(ImageLoadCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        callback.handler.activity.loadAvatar(callback.imageView, path);
    }
}
