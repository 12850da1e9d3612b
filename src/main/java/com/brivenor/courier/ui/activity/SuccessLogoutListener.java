package com.brivenor.courier.ui.activity;

import android.content.Context;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

/**
 * Logs out through the app object, with this activity as the context.
 */
class SuccessLogoutListener implements AnimUtil.AnimEndListener {
    final SuccessActivity activity;

    SuccessLogoutListener(SuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        activity.app.logout((Context) activity);
    }
}
