/*
 * Dialog click handler that ignores which button was pressed and hands control to
 * BootActivity.scheduleMain.
 */
package com.brivenor.courier.ui.activity;

import android.content.DialogInterface;

class BootDialogCancelListener implements DialogInterface.OnClickListener {
    final BootActivity activity;

    BootDialogCancelListener(BootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.scheduleMain();
    }
}
