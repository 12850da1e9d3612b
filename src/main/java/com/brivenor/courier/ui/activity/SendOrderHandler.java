/*
 * Handler for SendOrderActivity that calls queryNeedCredits on message 0 and ignores other codes.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 asks the server for the coins a parcel costs.
 */
class SendOrderHandler extends Handler {
	final SendOrderActivity activity;

	SendOrderHandler(SendOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.queryNeedCredits();
		}
	}
}
