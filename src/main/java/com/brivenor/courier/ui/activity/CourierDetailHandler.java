/*
 * Handles CourierDetailActivity's banner messages: what=0 starts the banner and what=1 switches
 * it. Any other code does nothing.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;

class CourierDetailHandler extends Handler {
    final CourierDetailActivity activity;

    CourierDetailHandler(CourierDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.startBanner();
                break;
            case 1:
                activity.switchBanner();
                break;
        }
    }
}
