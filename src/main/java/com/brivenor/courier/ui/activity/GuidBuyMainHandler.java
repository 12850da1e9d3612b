/*
 * Handler for GuidBuyMainActivity's banner carousel; codes other than 1 are ignored.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 turns the banner carousel on by one page.
 */
class GuidBuyMainHandler extends Handler {
	final GuidBuyMainActivity activity;

	GuidBuyMainHandler(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Whoever sends message 1 sets the pace; nothing here reposts it.
			activity.advanceBanner();
		}
	}
}
