/*
 * Opens TopUpActivity from MyCoinsActivity once the click animation ends, with no access check
 * before it.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class TopUpAnimListener implements AnimUtil.AnimEndListener {
    final MyCoinsActivity activity;

    TopUpAnimListener(MyCoinsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        activity.startActivity(new Intent(activity.appContext, TopUpActivity.class));
    }
}
