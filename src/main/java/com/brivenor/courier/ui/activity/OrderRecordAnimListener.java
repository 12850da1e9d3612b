/*
 * After the click animation ends, opens OrderRecordActivity only when app.checkAccess(6) returns
 * true. Otherwise the click has no further effect here.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class OrderRecordAnimListener implements AnimUtil.AnimEndListener {
    final MainActivity activity;

    OrderRecordAnimListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (activity.app.checkAccess(6)) {
            activity.startActivity(new Intent(activity.appContext, OrderRecordActivity.class));
        }
    }
}
