/*
 * Turns a downloaded share image into ShareParams for SuccessActivity. The image is copied to a
 * PNG named by the current time in the session cache directory. The progress dialog is then
 * closed, and the link, title, description and copy path are stored in shareData. On failure, the
 * dialog is closed, a toast is shown and an event is reported.
 */
package com.brivenor.courier.ui.activity;

import android.app.ProgressDialog;

import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.ShareInfo;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.wxapi.ShareParams;

class ShareDownloadCallback implements ImageDownloader.DownloadListener {
    final SuccessActivity activity;
    final ProgressDialog dialog;
    final ShareInfo shareMaterial;

    ShareDownloadCallback(SuccessActivity activity, ProgressDialog dialog, ShareInfo shareMaterial) {
        this.activity = activity;
        this.dialog = dialog;
        this.shareMaterial = shareMaterial;
    }

    @Override
    public void onDownLoadSuccess(int requestId, String imagePath) {
        // Naming the copy by the current time in milliseconds keeps repeated shares from
        // overwriting each other's files, unless two land in the same millisecond.
        String cacheFile = activity.mSession.getCacheDir() + "/" + System.currentTimeMillis() + ".png";
        if (!AppUtils.copyFile(imagePath, cacheFile)) {
            // A failed copy is handled as a failed download.
            onDownLoadFail(requestId, "复制分享素材失败");
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A failure building ShareParams is only reported: shareData keeps its earlier value and
        // no toast is shown.
        try {
            activity.shareData = new ShareParams(shareMaterial.getLink(), shareMaterial.getTitle(),
                    shareMaterial.getDescription(), cacheFile);
        } catch (Exception e) {
            AppUtils.reportEvent("下载分享素材失败", e.toString());
        }
    }

    @Override
    public void onDownLoadFail(int requestId, String error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppUtils.showLongToast(activity.appContext, "获取分享素材失败");
        AppUtils.reportEvent("下载分享素材失败err", error);
    }
}
