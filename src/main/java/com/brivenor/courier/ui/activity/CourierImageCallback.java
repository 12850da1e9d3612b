/*
 * Receives ImageDownloader results for the courier detail banner. On success it posts a
 * CourierImageRunnable to the activity's handler, so the view updates run on that handler's
 * thread. Failures are ignored.
 */
package com.brivenor.courier.ui.activity;

import com.brivenor.courier.common.download.ImageDownloader;

class CourierImageCallback implements ImageDownloader.DownloadListener {
    final CourierDetailActivity activity;

    CourierImageCallback(CourierDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownLoadSuccess(int position, String imagePath) {
        activity.handler.post(new CourierImageRunnable(this, imagePath, position));
    }

    @Override
    public void onDownLoadFail(int index, String url) {
    }
}
