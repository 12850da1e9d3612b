package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.courier.common.util.ClickHelper;

/**
 * Opens the goods list of the tapped class (its id is the view's tag, its name the second child).
 */
class GuidBuyMainClassListener implements ClickHelper.ClickCallback {
	final GuidBuyMainActivity activity;
	final View view;

	GuidBuyMainClassListener(GuidBuyMainActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClicked() {
		Intent intent = new Intent(activity, GuidBuyListActivity.class);
		intent.putExtra("intentData", activity.schoolId);
		intent.putExtra("intentIndex", (String) view.getTag());
		intent.putExtra("title", ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString());
		activity.startActivity(intent);
	}
}
