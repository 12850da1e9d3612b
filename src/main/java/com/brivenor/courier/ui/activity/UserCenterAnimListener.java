/*
 * After the click animation ends, opens UserCenterActivity only when app.checkAccess(2) returns
 * true. Otherwise the click has no further effect here.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class UserCenterAnimListener implements AnimUtil.AnimEndListener {
    final MainActivity activity;

    UserCenterAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (activity.app.checkAccess(2)) {
            activity.startActivity(new Intent(activity.appContext, UserCenterActivity.class));
        }
    }
}
