/*
 * Animation-end callback for OrderDetailActivity that places a call through AppUtils.dial, using
 * the activity's appContext and the number carried on the view whose click animation just ended.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;
import com.brivenor.courier.common.util.AppUtils;

class DialTagAnimListener implements AnimEndListener {
	final OrderDetailActivity activity;
	DialTagAnimListener(OrderDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void animEnd(View v) {
		// Dials the number stored in the clicked view's tag. The tag must be a String.
		AppUtils.dial(activity.appContext, (String) v.getTag());
	}
}
