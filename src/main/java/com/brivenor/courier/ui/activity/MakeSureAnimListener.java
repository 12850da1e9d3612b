/*
 * Runs the order detail activity's makeSure method once the confirm button's click animation ends,
 * so the action follows the visual feedback.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;

/**
 * 确认按钮动画监听器
 *
 */
class MakeSureAnimListener implements AnimEndListener {
	final OrderDetailActivity activity;
	MakeSureAnimListener(OrderDetailActivity activity){
		this.activity = activity;
	}
	@Override
	public void animEnd(View v) {
		activity.makeSure();
	}
}
