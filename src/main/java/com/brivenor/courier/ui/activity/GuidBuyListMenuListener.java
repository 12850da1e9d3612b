package com.brivenor.courier.ui.activity;

import com.brivenor.courier.common.util.ClickHelper;

class GuidBuyListMenuListener implements ClickHelper.ClickCallback {
	final GuidBuyListActivity activity;

	GuidBuyListMenuListener(GuidBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClicked() {
		activity.finish();
	}
}
