/*
 * Activity shown as a dialog offering an app update, described by the UpdateInfo in the
 * "intentData" extra. Confirming starts a background thread that downloads the package into the
 * cache directory and posts percentages to progressHandler. The downloading flag blocks a second
 * download and also lets finish stop the loop between chunks. For a forced update, cancelling or
 * pressing any key closes every activity through app.finishAll, not just this one.
 */
package com.brivenor.courier.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.UpdateInfo;
import com.brivenor.courier.common.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDialog extends BaseActivity implements OnClickListener {

    private UpdateInfo updateInfo;
    /**
     * Shared with the download thread: set when a download starts, cleared by finish or by a
     * download error.
     */
    private boolean downloading;
    /**
     * Set by the DownloadThread constructor before the thread starts, so run always sees the path.
     */
    String apkPath;
    private Handler progressHandler = new UpdateHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.dialog_update);
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("intentData");
        initViews();
    }

    private void initViews() {
        // The dialog is four fifths of the screen wide, so a 1080 px screen gives 864.
        mHolder.itemView.getLayoutParams().width = (mSession.getScreenWidth() * 4 / 5);
        mHolder.setText(R.id.update_description, updateInfo.getDescription());
        // A forceUpdate of 1 marks the update as mandatory; any other value lets the user simply
        // close the dialog.
        if (updateInfo.getForceUpdate() == 1) {
            mHolder.findView(R.id.update_must).setVisibility(View.VISIBLE);
        }
        mHolder.findView(R.id.dialog_makesure).setOnClickListener(this);
        mHolder.findView(R.id.dialog_makecancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.dialog_makesure:
                if (downloading) {
                    AppUtils.showLongToast(appContext, "下载中，请稍后...");
                } else {
                    // The flag is set before the thread starts, so a quick second tap gets the
                    // toast instead of a new download.
                    downloading = true;
                    findViewById(R.id.update_progressbar).setVisibility(View.VISIBLE);
                    new DownloadThread(updateInfo.getDownloadUrl()).start();
                }
                break;

            case R.id.dialog_makecancel:
                if (updateInfo.getForceUpdate() == 1) {
                    app.finishAll();
                } else {
                    finish();
                }
                break;
        }
    }

    private class DownloadThread extends Thread {
        private String url;

        public DownloadThread(String url) {
            this.url = url;
            int newCode = mSession.getVersionCode() + 1;
            // Named after the next version code, so version 41 gives Courier_42.apk in the cache
            // directory.
            apkPath = mSession.getCacheDir() + "/Courier_" + newCode + ".apk";
        }

        @Override
        public void run() {
            File apkFile = new File(apkPath);
            // A leftover file from an earlier attempt is removed so the download starts from an
            // empty file.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.connect();
                int currentLen = 0;
                // This is -1 when the server sends no length, and then no progress messages are
                // posted.
                int totalLen = conn.getContentLength();
                InputStream inputStream = conn.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = inputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                    currentLen += len;
                    if (totalLen > 0) {
                        //每次写完1KB数据  就发送一次更新通知
                        Message message = new Message();
                        // Multiplying as long avoids int overflow past about 21 MB; 256,000 of
                        // 512,000 bytes gives 50.
                        message.arg1 = (int) (currentLen * 100L / totalLen);
                        progressHandler.sendMessage(message);
                    }
                    // Checked after each chunk, so finish stops the download within one more read.
                    if (!downloading) {
                        break;
                    }
                }
                inputStream.close();
                outputStream.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                AppUtils.reportEvent("MalformedURLException", e.toString());
                // Clearing the flag lets the user tap confirm again to retry.
                downloading = false;
            } catch (IOException e) {
                AppUtils.reportEvent("IOException", e.toString());
                downloading = false;
            } catch (Exception e) {
                AppUtils.reportEvent("Exception", e.toString());
                downloading = false;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a forced update, any key, including back, closes every activity; the event is still
        // passed on.
        if (updateInfo.getForceUpdate() == 1) {
            app.finishAll();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        downloading = false;
        // Drops progress messages still queued, so none are handled after the activity closes.
        progressHandler.removeCallbacksAndMessages(null);
        super.finish();
    }
}
