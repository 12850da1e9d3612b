/*
 * Animation-end callback that closes GuidBuyListActivity, so the menu button leaves the screen
 * after its click animation.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class GuidBuyListMenuListener implements AnimUtil.AnimEndListener {
	final GuidBuyListActivity activity;

	GuidBuyListMenuListener(GuidBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void animEnd(View view) {
		activity.finish();
	}
}
