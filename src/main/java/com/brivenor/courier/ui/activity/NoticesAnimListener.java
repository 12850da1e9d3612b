/*
 * After the click animation ends, opens NoticesListActivity only when app.checkAccess(4) returns
 * true. Otherwise the click has no further effect here.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class NoticesAnimListener implements AnimUtil.AnimEndListener {
    final MainActivity activity;

    NoticesAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (activity.app.checkAccess(4)) {
            activity.startActivity(new Intent(activity.appContext, NoticesListActivity.class));
        }
    }
}
