/*
 * Animation-end callback for SuccessActivity that calls the app's backToMain, passing the activity
 * as the starting context.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

/**
 * Goes back to the main screen through the app object, with this activity as the context.
 */
class SuccessBackToMainListener implements AnimUtil.AnimEndListener {
    final SuccessActivity activity;

    SuccessBackToMainListener(SuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        activity.app.backToMain(activity);
    }
}
