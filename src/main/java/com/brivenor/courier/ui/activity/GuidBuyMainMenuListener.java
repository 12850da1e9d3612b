/*
 * Animation-end callback that closes GuidBuyMainActivity, so the menu button leaves the screen
 * after its click animation.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class GuidBuyMainMenuListener implements AnimUtil.AnimEndListener {
	final GuidBuyMainActivity activity;

	GuidBuyMainMenuListener(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void animEnd(View view) {
		activity.finish();
	}
}
