/*
 * Load-more step for GuidBuyListActivity that advances page and calls loadList only while hasMore
 * is set.
 */
package com.brivenor.courier.ui.activity;

/**
 * Asks for the next page once; hasMore stays off until that page answers.
 */
class GuidBuyListLoadMoreRunnable implements Runnable {
	final GuidBuyListActivity activity;

	GuidBuyListLoadMoreRunnable(GuidBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.hasMore) {
			// Clearing hasMore first turns repeat triggers into no-ops until the response handler
			// sets it again.
			activity.hasMore = false;
			activity.page++;
			activity.loadList();
		}
	}
}
