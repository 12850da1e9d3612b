/*
 * Handler for StartActivity that reacts only to message 1; other codes are ignored.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Message 1 opens the main screen and finishes the splash.
 */
class StartHandler extends Handler {
	final StartActivity activity;

	StartHandler(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Finishing right after the start keeps the splash out of the back stack.
			activity.startActivity(new Intent(activity.appContext, MainActivity.class));
			activity.finish();
		}
	}
}
