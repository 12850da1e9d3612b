/*
 * Posted task that removes LogisticsInfoActivity's push-info view from layout.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

class HideTipTask implements Runnable {
	final LogisticsInfoActivity activity;

	HideTipTask(LogisticsInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pushInfoView.setVisibility(View.GONE);
	}
}
