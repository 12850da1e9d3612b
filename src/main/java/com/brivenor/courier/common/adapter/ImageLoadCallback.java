/*
 * Receives the result of an ImageDownloader request for one ImageView and posts the view update to
 * the UI thread through View.post. Downloaded data goes to SetBitmapRunnable; a failure goes to
 * SetPlaceholderRunnable.
 */
package com.brivenor.courier.common.adapter;

import android.widget.ImageView;

import com.brivenor.courier.common.download.ImageDownloader;

class ImageLoadCallback implements ImageDownloader.DownloadListener {
    final ItemAdapter adapter;
    final ImageView imageView;

    ImageLoadCallback(ItemAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onDownLoadSuccess(int id, String data) {
        imageView.post(new SetBitmapRunnable(this, data));
    }

    @Override
    public void onDownLoadFail(int id, String data) {
        imageView.post(new SetPlaceholderRunnable(this));
    }
}
