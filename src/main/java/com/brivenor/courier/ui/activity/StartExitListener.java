/*
 * Dialog button listener that calls the app's finishAll and then finishes StartActivity itself.
 */
package com.brivenor.courier.ui.activity;

import android.content.DialogInterface;

/**
 * 直接退出：关闭所有界面
 */
class StartExitListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartExitListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.app.finishAll();
		activity.finish();
	}
}
