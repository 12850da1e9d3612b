/*
 * Load-more step for GuidBuyMainActivity that advances page and calls loadList only while hasMore
 * is set.
 */
package com.brivenor.courier.ui.activity;

/**
 * Asks for the next page once; hasMore stays off until that page answers.
 */
class GuidBuyMainLoadMoreRunnable implements Runnable {
	final GuidBuyMainActivity activity;

	GuidBuyMainLoadMoreRunnable(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.hasMore) {
			// Clearing hasMore first makes repeat triggers no-ops until the response arrives.
			activity.hasMore = false;
			activity.page++;
			activity.loadList();
		}
	}
}
