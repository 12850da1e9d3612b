/*
 * Confirmation dialog fragment whose callback is set by the three-argument show; onClick calls it
 * without a null check, so that overload must be used.
 */
package com.brivenor.courier.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 取消订单确认框：确定回调 onDialogConfirm，再想想回调 onDialogCancel
 */
public class CancelOrderDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private DialogCallback callback;

	public void show(FragmentManager manager, String tag, DialogCallback callback) {
		this.callback = callback;
		show(manager, tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage("确定要取消该订单吗？")
				.setPositiveButton("确定", this).setNegativeButton("再想想", this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button but the positive one, here only the negative, goes to onDialogCancel.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			callback.onDialogConfirm(which);
		} else {
			callback.onDialogCancel(which);
		}
	}

	/**
	 * Both methods receive the pressed button's constant, e.g. BUTTON_POSITIVE, which is -1.
	 */
	public interface DialogCallback {
		void onDialogConfirm(int id);

		void onDialogCancel(int id);
	}
}
