/*
 * Posted task that jumps LogisticsInfoActivity's listView to its first row.
 */
package com.brivenor.courier.ui.activity;

class ScrollListTask implements Runnable {
	final LogisticsInfoActivity activity;

	ScrollListTask(LogisticsInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.setSelection(0);
	}
}
