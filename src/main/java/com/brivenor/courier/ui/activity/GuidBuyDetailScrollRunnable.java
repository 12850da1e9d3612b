/*
 * Posted task that sets GuidBuyDetailActivity.topBarHandled back to true when it runs, reopening
 * top-bar handling.
 */
package com.brivenor.courier.ui.activity;

/**
 * Lets the next scroll show or hide the top bar again.
 */
class GuidBuyDetailScrollRunnable implements Runnable {
	final GuidBuyDetailActivity activity;

	GuidBuyDetailScrollRunnable(GuidBuyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.topBarHandled = true;
	}
}
