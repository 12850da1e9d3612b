/*
 * When a click animation ends, opens LoginActivity if the session has no cookie (null or empty).
 * Otherwise it opens SignInActivity.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class LoginAnimListener implements AnimUtil.AnimEndListener {
    final MainActivity activity;

    LoginAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (TextUtils.isEmpty(activity.mSession.getCookie())) {
            activity.startActivity(new Intent(activity.appContext, LoginActivity.class));
        } else {
            activity.startActivity(new Intent(activity.appContext, SignInActivity.class));
        }
    }
}
