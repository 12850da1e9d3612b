/*
 * Timeout task for LogisticsInfoActivity's progress dialog: if the dialog is still up when this
 * runs, it is dismissed and a network-timeout toast is shown.
 */
package com.brivenor.courier.ui.activity;

import android.app.ProgressDialog;

import com.brivenor.courier.common.util.AppUtils;

class DismissDialogTask implements Runnable {
	final LogisticsInfoActivity activity;
	final ProgressDialog dialog;

	DismissDialogTask(LogisticsInfoActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// A request that already closed the dialog makes this a no-op, so no late toast appears.
		if (dialog.isShowing()) {
			dialog.dismiss();
			AppUtils.showToast(activity, "请求网络超时");
		}
	}
}
