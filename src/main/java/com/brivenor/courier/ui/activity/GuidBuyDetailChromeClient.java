/*
 * Chrome client that mirrors page-load progress into GuidBuyDetailActivity's progressView and then
 * lets the base class run.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Draws load progress as a bar scaled to the screen width, hidden at 100.
 */
class GuidBuyDetailChromeClient extends WebChromeClient {
	final GuidBuyDetailActivity activity;

	GuidBuyDetailChromeClient(GuidBuyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress == 100) {
			activity.progressView.setVisibility(View.GONE);
		} else {
			activity.progressView.setVisibility(View.VISIBLE);
			// Multiplying before dividing keeps integer math from rounding to 0: a 1080 px screen
			// at 40 gives 1080 * 40 / 100 = 432 px.
			activity.progressView.getLayoutParams().width = activity.mSession.getScreenWidth() * progress / 100;
		}
		super.onProgressChanged(view, progress);
	}
}
