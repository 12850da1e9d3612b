/*
 * Fetches URLs into local files named by their MD5 and merges calls for a URL that is already
 * pending. Each call records a DownloadTask. The first call for a URL also claims it in taskMap
 * and starts a worker thread. The outcome reaches DownloadHandler as a message carrying the URL.
 */
package com.brivenor.courier.common.download;

import android.content.Context;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.common.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads a URL into the cache dir as md5(url), one download per URL, and answers every task
 * through DownloadHandler on the main thread. Call from the main thread.
 */
public class ImageDownloader {
    private static ImageDownloader instance;
    final HashMap<String, DownloadTask> taskMap = new HashMap<>();
    final ArrayList<DownloadTask> taskList = new ArrayList<>();
    private final Context context;
    private final DownloadHandler handler = new DownloadHandler(this);

    private ImageDownloader(Context context) {
        this.context = context;
    }

    public static synchronized ImageDownloader getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds on to the activity
            // that first asked.
            instance = new ImageDownloader(context.getApplicationContext());
        }
        return instance;
    }

    public void download(DownloadListener listener, int id, final String url) {
        File dir = AppPrefs.getInstance(context).getCacheDir();
        // The cache dir from AppPrefs wins, and the app's own cache dir is the fallback when it
        // returns null.
        final File file = new File(dir != null ? dir : context.getCacheDir(), AppUtils.md5(url));
        DownloadTask task = new DownloadTask(id, file.getPath(), listener);
        // Every caller is queued, even for a URL already in flight, so several listeners can wait
        // on one download.
        taskList.add(task);
        if (taskMap.containsKey(url)) {
            return;
        }
        taskMap.put(url, task);
        if (file.exists()) {
            // A cached file is still reported through the handler, so listeners are answered later
            // and never inside this call.
            handler.obtainMessage(0, url).sendToTarget();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The message's what is 0 when the file is in place and 1 when fetching failed;
                // obj is the URL.
                handler.obtainMessage(fetch(url, file) ? 0 : 1, url).sendToTarget();
            }
        }.start();
    }

    static boolean fetch(String url, File file) {
        // Writing to a .part file and renaming it at the end keeps half-written data away from the
        // name that file.exists() checks.
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            // Any response status other than 200 counts as a failure, and nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }

    public interface DownloadListener {
        void onDownLoadSuccess(int id, String localPath);

        void onDownLoadFail(int id, String msg);
    }

    public static class DownloadTask {
        private final int id;
        private final String localPath;
        private final DownloadListener listener;

        DownloadTask(int id, String localPath, DownloadListener listener) {
            this.id = id;
            this.localPath = localPath;
            this.listener = listener;
        }

        public int getId() {
            return id;
        }

        public String getLocalPath() {
            return localPath;
        }

        public DownloadListener getListener() {
            return listener;
        }
    }
}
