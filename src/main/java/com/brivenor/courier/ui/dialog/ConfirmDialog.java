/*
 * Confirmation fragment whose message is chosen by type, where 3 gives the notifications text and
 * any other value the query-history text. The positive button calls onConfirm and the negative one
 * onCancel.
 */
package com.brivenor.courier.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 确认对话框，type 决定提示语：3 清空通知，4 清空查询记录
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private ConfirmDialogListener listener;
	private int type;

	/**
	 * Listener and type live only in fields, not in fragment arguments.
	 */
	public ConfirmDialog(ConfirmDialogListener listener, int type) {
		this.listener = listener;
		this.type = type;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(type == 3 ? "确定清空全部通知吗？" : "确定清空全部查询记录吗？").setPositiveButton("确定", this)
				.setNegativeButton("取消", this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than the positive one counts as a cancel.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}

	public interface ConfirmDialogListener {
		void onConfirm();

		void onCancel();
	}
}
