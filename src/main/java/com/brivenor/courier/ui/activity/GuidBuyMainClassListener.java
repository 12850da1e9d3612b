/*
 * Animation-end callback for a class tile on GuidBuyMainActivity that starts GuidBuyListActivity.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.common.util.AnimUtil;

/**
 * Opens the goods list of the tapped class (its id is the view's tag, its name the second child).
 */
class GuidBuyMainClassListener implements AnimUtil.AnimEndListener {
	final GuidBuyMainActivity activity;

	GuidBuyMainClassListener(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void animEnd(View view) {
		Intent intent = new Intent(activity, GuidBuyListActivity.class);
		// The list screen gets the school id as intentData and the class id as intentIndex; the
		// tile must be a LinearLayout with a String tag and a TextView second child, or the casts
		// throw.
		intent.putExtra("intentData", activity.schoolId);
		intent.putExtra("intentIndex", (String) view.getTag());
		intent.putExtra("title", ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString());
		activity.startActivity(intent);
	}
}
