/*
 * Animation listener for GuidBuyDetailActivity whose only action is reloading the web view when
 * the animation finishes; start and repeat are ignored.
 */
package com.brivenor.courier.ui.activity;

import android.view.animation.Animation;

/**
 * The menu icon's turn ends by reloading the page.
 */
class GuidBuyDetailMenuAnimationListener implements Animation.AnimationListener {
	final GuidBuyDetailActivity activity;

	GuidBuyDetailMenuAnimationListener(GuidBuyDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reloading at the end lets the turn play out before the page redraws.
		activity.webView.reload();
	}
}
