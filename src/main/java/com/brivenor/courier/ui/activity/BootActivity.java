/*
 * Splash screen that shows a cached launch image. When the intent carries the "restart" category
 * it asks whether to restart; otherwise it schedules message 1 on BootHandler after two seconds.
 * Before scheduling, it copies any saved location from the session into the application object.
 * finish cancels everything pending on the handler and drops the splash bitmap from the cache.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.BitmapCache;

public class BootActivity extends BaseActivity
{

    @SuppressLint("HandlerLeak")
    Handler handler = new BootHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.view_imgview);
        Bitmap image = BitmapCache.getInstance(this).loadBitmap(R.mipmap.xxh_screen);
        ((ImageView) mHolder.findView(R.id.pop_view)).setImageBitmap(image);
        if (getIntent().hasCategory("restart"))
        {
            showRestartDialog();
        } else
        {
            scheduleMain();
        }
    }

    final void scheduleMain()
    {
        if (!TextUtils.isEmpty(mSession.getLocation()))
        {
            app.setLocation(mSession.getLocationData());
        }

        handler.sendEmptyMessageDelayed(1, 2000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes every key, back included, so the splash cannot be left before the handler acts.
        return true;
    }

    private void showRestartDialog()
    {
        // The dialog is not cancelable, so it stays until one of its two buttons is pressed.
        new AlertDialog.Builder(this).setTitle("").setMessage("发现未知异常,要立即重启吗？").setPositiveButton("", new BootDialogCancelListener(this)).setNegativeButton("", new BootDialogOkListener(this)).setCancelable(false).show();
    }

    @Override
    public void finish()
    {
        // Without this, the delayed message could still reach the handler after the screen has
        // finished.
        handler.removeCallbacksAndMessages(null);
        BitmapCache.getInstance(this).removeBitmap(R.mipmap.xxh_screen);
        super.finish();
    }

}
