package com.brivenor.courier.ui.activity;

import android.widget.AbsListView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.ClickHelper;

/**
 * The round "顶部" button: back to the top of the grid.
 */
class GuidBuyListImageListener implements ClickHelper.ClickCallback {
	final GuidBuyListActivity activity;

	GuidBuyListImageListener(GuidBuyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClicked() {
		((AbsListView) activity.findViewById(R.id.gblist_gridview)).setSelection(0);
	}
}
