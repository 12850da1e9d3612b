/*
 * Handler bound to the looper of the thread that constructs it; it overrides nothing and ignores
 * its activity argument.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;

/**
 * Runs the list's load-more on the main thread after the grid's layout pass.
 */
class GuidBuyListHandler extends Handler {

	GuidBuyListHandler(GuidBuyListActivity activity) {
	}
}
