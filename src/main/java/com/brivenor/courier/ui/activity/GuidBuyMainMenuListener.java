package com.brivenor.courier.ui.activity;

import com.brivenor.courier.common.util.ClickHelper;

class GuidBuyMainMenuListener implements ClickHelper.ClickCallback {
	final GuidBuyMainActivity activity;

	GuidBuyMainMenuListener(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClicked() {
		activity.finish();
	}
}
