/*
 * Dialog button listener that continues into the app by calling StartActivity.enterApp.
 */
package com.brivenor.courier.ui.activity;

import android.content.DialogInterface;

/**
 * 立即重启：继续进入应用
 */
class StartRestartListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartRestartListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.enterApp();
	}
}
