/*
 * Settings screen whose rows open web pages for feedback and common problems with the session
 * cookie in the query string, show a contact popup, start the about screen, or log out. Every tap
 * first passes a fast-click check that drops rapid repeats, then is dispatched by view id.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.dialog.ContactPopupWindow;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_setting);
        
        initTitle();
        bindClickListeners();
    }
    
    private void initTitle()
    {
        mHolder.setText(R.id.topbar_name, "设置");
    }
    
    private void bindClickListeners()
    {
        // All five rows share this activity as listener, and onClick tells them apart by id.
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_customer_service).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        findViewById(R.id.setting_common_problems).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        if (AppUtils.isFastClick())
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.setting_feedback:
                // The page path carries the current cookie as a query parameter; the last argument
                // is the page title.
                app.openWebPage(
                        this,
                        "feedback?cookie=" + mSession.getCookie(),
                        "反馈与建议");
                break;
            case R.id.setting_common_problems:
                app.openWebPage(this, "question?cookie=" + mSession.getCookie(), "常见问题");
                break;
            case R.id.setting_customer_service:
                // A new popup is built on each tap, given its animation style before showing, and
                // anchored to the bottom of mHolder.itemView with zero offsets.
                ContactPopupWindow pop = new ContactPopupWindow(this);
                pop.setAnimationStyle(R.style.PopupAnimation);
                pop.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                pop.update();
                break;
            case R.id.setting_about:
                // Opened from appContext, which is a context already held by this activity.
                startActivity(new Intent(appContext, AboutActivity.class));
                break;
            case R.id.setting_logout:
                // Logout clears the cookie and resets the session before closing this
                // screen.
                mSession.setCookie("");
                mSession.resetSession();
                finish();
                break;
        }
    }
}
