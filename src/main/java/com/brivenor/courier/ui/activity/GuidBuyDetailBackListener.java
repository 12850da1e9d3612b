package com.brivenor.courier.ui.activity;

import com.brivenor.courier.common.util.ClickHelper;

/**
 * Back walks the web view's history first and finishes only when there is no earlier page.
 */
class GuidBuyDetailBackListener implements ClickHelper.ClickCallback {
	final GuidBuyDetailActivity activity;

	GuidBuyDetailBackListener(GuidBuyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClicked() {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		} else {
			activity.finish();
		}
	}
}
