/*
 * Animation-end callback for OrderInfoActivity's submit button that calls submitInfo once the
 * button's click animation ends.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;

/**
 * 动画结束后提交信息
 *
 */
class SubmitInfoAnimListener implements AnimEndListener {
	final OrderInfoActivity activity;
	SubmitInfoAnimListener(OrderInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void animEnd(View v) {
		// Submits only after the click animation has finished.
		activity.submitInfo();
	}
}
