/*
 * Message switch for BootActivity: what=0 tells the application that the boot dialog was
 * confirmed, and what=1 opens MainActivity and finishes the boot screen so back does not return to
 * it. Other codes are ignored.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class BootHandler extends Handler {
    final BootActivity activity;

    BootHandler(BootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.app.onBootDialogConfirmed();
                break;
            case 1:
                activity.startActivity(
                        new Intent(activity.appContext, MainActivity.class));
                activity.finish();
                break;
        }
    }
}
