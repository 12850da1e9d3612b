/*
 * Dismisses the dialog and, after 500 ms, sends what=0 to the activity's handler; in BootHandler
 * that code calls app.onBootDialogConfirmed.
 */
package com.brivenor.courier.ui.activity;

import android.content.DialogInterface;

class BootDialogOkListener implements DialogInterface.OnClickListener {
    final BootActivity activity;

    BootDialogOkListener(BootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.handler.sendEmptyMessageDelayed(0, 500);
    }
}
