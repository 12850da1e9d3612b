/*
 * Query callback for LogisticsInfoActivity that closes the progress dialog and hands the raw
 * tracking string to onTrackLoaded.
 */
package com.brivenor.courier.ui.activity;

import android.app.ProgressDialog;

import com.brivenor.courier.common.widget.ExpressQueryClient;

class TrackCallback implements ExpressQueryClient.QueryCallback {
	final LogisticsInfoActivity activity;
	final ProgressDialog dialog;

	TrackCallback(LogisticsInfoActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onQueryCompleted(String orderData) {
		// Dismissing first means a later DismissDialogTask finds the dialog hidden and shows no
		// timeout toast.
		dialog.dismiss();
		activity.onTrackLoaded(orderData);
	}
}
