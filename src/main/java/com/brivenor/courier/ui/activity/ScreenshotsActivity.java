/*
 * Shows an image, given by a file path or an integer id extra, in a crop view whose square box
 * size depends on screen width. LoadImageTask loads the bitmap off the UI thread through
 * BitmapCache while a loading dialog is shown, and onDestroy evicts the same entry from the cache.
 * Top-bar clicks run through a click animation into ScreenshotsClickListener. The back key is
 * always consumed and shows a GeneralDialog; any event from it closes the screen. saveBitmap
 * writes a bitmap as JPEG into the session cache directory and returns its path.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.screenshots.CropImageView;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.BitmapCache;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.ui.dialog.GeneralDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotsActivity extends BaseActivity implements View.OnClickListener, ItemEventListener
{
    CropImageView cropView;
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_screenshots);
        
        bindTopBar();
        initViews();
    }
    
    private void bindTopBar()
    {
        mHolder.setText(R.id.topbar_menu, "确定");
        findViewById(R.id.topbar_menu).setOnClickListener(this);
        findViewById(R.id.topbar_back).setOnClickListener(this);
    }
    
    private void initViews()
    {
        cropView = (CropImageView) findViewById(R.id.cropImg);
        // Shown before the task starts and dismissed in showBitmap, whether or not loading
        // succeeded.
        progressDialog = LoadingDialog.show(this);
        Intent intent = getIntent();
        Object image = null;
        // The path extra takes precedence over id. With neither extra, null is passed, neither
        // instanceof test matches, and the load-failure toast is shown.
        if (intent.hasExtra("path"))
        {
            image = intent.getStringExtra("path");
        }
        else if (intent.hasExtra("id"))
        {
            image = intent.getIntExtra("id", 0);
        }
        new LoadImageTask().execute(image);
    }
    
    /**
     * Raw AsyncTask, so argument and result are Object and are cast here; doInBackground runs off
     * the UI thread and onPostExecute on it.
     */
    private class LoadImageTask extends AsyncTask
    {
        protected Bitmap doInBackground(Object... args)
        {
            Bitmap bitmap = null;
            if (args[0] instanceof String)
            {
                bitmap = BitmapCache.getInstance().loadBitmap(new File((String) args[0]));
            }
            else if (args[0] instanceof Integer)
            {
                bitmap = BitmapCache.getInstance().loadBitmap((Integer) args[0]);
            }
            return bitmap;
        }
        
        protected void onPostExecute(Object result)
        {
            showBitmap((Bitmap) result);
        }
        
        protected void showBitmap(Bitmap bitmap)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if (bitmap != null)
            {
                int boxSize = 0;
                int screenWidth = mSession.getScreenWidth();
                // Example: width 480 gives 280, 720 gives 320, and 1080 gives 380.
                if (screenWidth <= 480)
                {
                    boxSize = 280;
                }
                else if (screenWidth <= 720)
                {
                    boxSize = 320;
                }
                else
                {
                    boxSize = 380;
                }
                // The same size is passed for width and height, so the crop box is square.
                cropView.setImage(new BitmapDrawable(getResources(), bitmap), boxSize, boxSize);
            }
            else
            {
                AppUtils.showLongToast(appContext, "加载原图失败");
            }
        }
    }
    
    @SuppressLint("NewApi")
    final String saveBitmap(Bitmap bitmap)
    {
        String path = null;
        if (bitmap != null)
        {
            try
            {
                // Named by millisecond timestamp, so two saves in the same millisecond would share
                // a file.
                String name = System.currentTimeMillis() + "_scree.jpg";
                File file = new File(mSession.getCacheDir(), name);
                file.createNewFile();
                // try-with-resources closes the stream even if compress throws; quality 100 is the
                // highest JPEG setting.
                try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                // The path is set only after the write finishes, so an exception or a null bitmap
                // returns null.
                path = file.getAbsolutePath();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return path;
    }
    
    @Override
    public void onClick(View v)
    {
        if (AppUtils.isFastClick())
        {
            return;
        }
        AnimUtil.animateClick(v, new ScreenshotsClickListener(this));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            GeneralDialog.newInstance(this, 4).show(getFragmentManager(), "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy()
    {
        // Uses the same extra precedence as initViews, so the evicted entry is the one that was
        // loaded.
        Intent intent = getIntent();
        if (intent.hasExtra("path"))
        {
            BitmapCache.getInstance().removeBitmap(intent.getStringExtra("path"));
        }
        else if (intent.hasExtra("id"))
        {
            BitmapCache.getInstance().removeBitmap(intent.getIntExtra("id", 0));
        }
        super.onDestroy();
    }
    
    @Override
    public void onItemEvent(int eventType, int pos, Object data)
    {
        // Any event from the dialog opened by onKeyDown closes the screen.
        finish();
    }
}
