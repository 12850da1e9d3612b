/*
 * Back-button handler for GuidBuyDetailActivity, run when the button's click animation ends.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

/**
 * Back walks the web view's history first and finishes only when there is no earlier page.
 */
class GuidBuyDetailBackListener implements AnimUtil.AnimEndListener {
	final GuidBuyDetailActivity activity;

	GuidBuyDetailBackListener(GuidBuyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void animEnd(View view) {
		// canGoBack is false on the first page loaded, so Back then closes the screen.
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		} else {
			activity.finish();
		}
	}
}
