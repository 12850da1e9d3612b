/*
 * Builds an AlertDialog that holds a single EditText and is titled with the order number. The
 * positive button passes the trimmed text to the RemarkListener; the negative button has no
 * handler and only closes the dialog.
 */
package com.brivenor.courier.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * 快递单备注输入框，确定后把备注交给 RemarkListener
 */
public class RemarkDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private String orderNumber;
	private RemarkListener listener;
	private EditText remarkEdit;

	/**
	 * The order number and listener live only in the fields set by this constructor.
	 */
	public RemarkDialog(String orderNumber, RemarkListener listener) {
		this.orderNumber = orderNumber;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		remarkEdit = new EditText(getActivity());
		remarkEdit.setHint("添加备注");
		return new AlertDialog.Builder(getActivity()).setTitle("快递单号  " + orderNumber).setView(remarkEdit)
				.setPositiveButton("确定", this).setNegativeButton("取消", null).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs only for the positive button, because the negative button was given a null
		// listener. A blank entry still reaches updateRemark after trimming.
		listener.updateRemark(remarkEdit.getText().toString().trim());
	}

	public interface RemarkListener {
		void updateRemark(String remark);
	}
}
