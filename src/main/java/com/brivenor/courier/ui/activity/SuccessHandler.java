/*
 * Shakes the red packet on every message and re-sends message 0 two seconds later. This loops
 * every two seconds when activity.handler is this handler.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;

class SuccessHandler extends Handler {
    final SuccessActivity activity;

    SuccessHandler(SuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.shakeRedPacket();
        activity.handler.sendEmptyMessageDelayed(0, 2000);
    }
}
