/*
 * Alert dialog that shows a phone number and dials it through AppUtils.dial when the positive
 * button is pressed.
 */
package com.brivenor.courier.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brivenor.courier.common.util.AppUtils;

/**
 * 拨打小呗电话的确认框
 */
class PhoneDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final String phone;

	PhoneDialog(Activity activity, String phone) {
		super(activity);
		this.phone = phone;
		setTitle("联系小呗");
		setMessage(phone);
		setButton(BUTTON_POSITIVE, "拨打", this);
		// The negative button has no listener, so pressing it only closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.dial(getContext(), phone);
	}
}
