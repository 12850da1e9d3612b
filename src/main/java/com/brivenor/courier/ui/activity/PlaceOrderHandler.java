/*
 * Handles PlaceOrderActivity messages: what=0 shows the time picker, and every other code is
 * ignored.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;

class PlaceOrderHandler extends Handler {
    final PlaceOrderActivity activity;

    PlaceOrderHandler(PlaceOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.showTimePicker();
                break;
        }
    }
}
