package com.brivenor.courier.ui.activity;

import android.widget.AbsListView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.ClickHelper;

/**
 * The round "顶部" button: back to the top of the grid.
 */
class GuidBuyMainImageListener implements ClickHelper.ClickCallback {
	final GuidBuyMainActivity activity;

	GuidBuyMainImageListener(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClicked() {
		((AbsListView) activity.findViewById(R.id.gbmain_gridview)).setSelection(0);
	}
}
