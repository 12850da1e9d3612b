/*
 * Wraps SendHistoryActivity.animateCursor in a Runnable so it can be posted and run later, after
 * the current work finishes.
 */
package com.brivenor.courier.ui.activity;

/**
 * Places the tab cursor under the first tab once the tabs are laid out.
 */
class CursorInitTask implements Runnable {
	final SendHistoryActivity activity;

	CursorInitTask(SendHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.animateCursor();
	}
}
