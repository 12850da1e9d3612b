package com.brivenor.courier.common.download;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers download results on this handler's thread. message.obj holds the URL, and what == 0
 * means success; any other value means failure.
 */
class DownloadHandler extends Handler {
    final ImageDownloader downloader;

    DownloadHandler(ImageDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            String url = (String) message.obj;
            if (this.downloader.taskMap.containsKey(url)) {
                ImageDownloader.DownloadTask downloadTask = this.downloader.taskMap.get(url);
                String localPath = downloadTask.getLocalPath();

                // Every queued task of this URL (same local path) gets the callback with its own
                // id and is removed. The i-- keeps the index on the element that shifts into the
                // removed slot.
                for (int i = 0; i < this.downloader.taskList.size(); i++) {
                    ImageDownloader.DownloadTask task = this.downloader.taskList.get(i);
                    if (localPath.equals(task.getLocalPath())) {
                        if (message.what == 0) {
                            task.getListener().onDownLoadSuccess(task.getId(),
                                    localPath);
                        } else {
                            task.getListener().onDownLoadFail(task.getId(),
                                    "download fail");
                        }
                        this.downloader.taskList.remove(task);
                        i--;
                    }
                }
                // The map entry is dropped only after all matching listeners have been notified. A
                // URL not in the map is ignored.
                this.downloader.taskMap.remove(url);
            }
        } catch (Exception e) {

        }
    }
}
