/*
 * Bridges an asynchronous image download back to the UI. Either outcome posts a runnable to the
 * target ImageView's queue, so the avatar or the fallback image is set on the main thread.
 */
package com.brivenor.courier.ui.activity;

import android.widget.ImageView;

import com.brivenor.courier.common.download.ImageDownloader;

class ImageLoadCallback implements ImageDownloader.DownloadListener {
    final MainHandler handler;
    final ImageView imageView;

    /**
     * The handler is kept so the posted runnables can reach its MainActivity through
     * callback.handler.activity.
     */
    ImageLoadCallback(MainHandler handler, ImageView imageView) {
        this.handler = handler;
        this.imageView = imageView;
    }

    @Override
    public void onDownLoadSuccess(int uniqueId, String filePath) {
        imageView.post(new SetImageRunnable(this, filePath));
    }

    @Override
    public void onDownLoadFail(int uniqueId, String reason) {
        imageView.post(new SetDefaultImageRunnable(this));
    }
}
