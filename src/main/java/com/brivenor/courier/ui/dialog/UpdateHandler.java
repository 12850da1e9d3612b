/*
 * Handles download progress messages for an UpdateDialog. Each message's arg1 becomes the value of
 * the progress bar. When arg1 equals 100, it opens the system installer on the file at
 * dialog.apkPath.
 */
package com.brivenor.courier.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.brivenor.courier.R;

import java.io.File;

class UpdateHandler extends Handler {
    final UpdateDialog dialog;

    UpdateHandler(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        ((ProgressBar) dialog.findViewById(R.id.update_progressbar)).setProgress(msg.arg1);
        // Only a value of exactly 100 starts the install; every other value just updates the bar.
        if (msg.arg1 == 100) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK is passed as a file Uri with the package-archive MIME type so that an
            // installer can handle it.
            intent.setDataAndType(Uri.fromFile(new File(dialog.apkPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.startActivity(intent);
        }
    }
}
