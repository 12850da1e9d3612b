/*
 * Once the click animation ends, opens the contact popup with the order detail activity's
 * serviceTel and serviceQQ values. The popup uses the PopupAnimation style and is shown at the
 * bottom of the activity's root item view.
 */
package com.brivenor.courier.ui.activity;

import android.view.Gravity;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;
import com.brivenor.courier.ui.dialog.ContactPopupWindow;

/**
 * pop动画监听器
 *
 */
class PopupAnimListener implements AnimEndListener {
	final OrderDetailActivity activity;
	PopupAnimListener(OrderDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void animEnd(View v) {
		ContactPopupWindow popupWindow = new ContactPopupWindow(activity, activity.serviceTel, activity.serviceQQ);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(activity.mHolder.itemView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
}
