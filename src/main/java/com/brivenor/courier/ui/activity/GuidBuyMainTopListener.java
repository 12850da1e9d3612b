/*
 * Animation-end callback that jumps GuidBuyMainActivity's grid back to its first item.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.widget.AbsListView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AnimUtil;

/**
 * The round "顶部" button: back to the top of the grid.
 */
class GuidBuyMainTopListener implements AnimUtil.AnimEndListener {
	final GuidBuyMainActivity activity;

	GuidBuyMainTopListener(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The grid is found by id on every tap and cast to AbsListView; setSelection(0) jumps without
	 * smooth scrolling.
	 */
	@Override
	public void animEnd(View view) {
		((AbsListView) activity.findViewById(R.id.gbmain_gridview)).setSelection(0);
	}
}
