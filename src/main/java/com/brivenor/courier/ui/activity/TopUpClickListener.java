package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

/**
 * Starts the recharge submission in TopUpActivity once the AnimUtil animation on the pressed view
 * has finished.
 */
class TopUpClickListener implements AnimUtil.AnimEndListener {
    final TopUpActivity activity;

    TopUpClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        activity.submitRecharge();
    }
}
