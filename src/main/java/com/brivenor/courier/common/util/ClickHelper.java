package com.brivenor.courier.common.util;

import android.view.View;

/**
 * Plays the press animation on the view and runs the callback when it ends.
 */
public class ClickHelper {

	public interface ClickCallback {
		void onClicked();
	}

	public static void handleClick(View view, final ClickCallback callback) {
		AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
			@Override
			public void animEnd(View view) {
				callback.onClicked();
			}
		});
	}
}
