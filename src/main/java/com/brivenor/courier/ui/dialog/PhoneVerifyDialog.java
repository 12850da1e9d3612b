/*
 * Shows a dialog with the phone number that will receive a verification code and asks the user to
 * confirm it. newInstance stores the number and a listener on the new instance. onCreateView puts
 * the number into the text view and wires both buttons to onClick. onClick closes the dialog and
 * calls onConfirm only for the confirm button.
 */
package com.brivenor.courier.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseDialogFragment;

/**
 * 确认接收验证码的手机号
 */
public class PhoneVerifyDialog extends BaseDialogFragment implements OnClickListener {

	private String phone;
	private PhoneVerifyListener listener;

	public interface PhoneVerifyListener {
		void onConfirm();
	}

	/**
	 * The phone number and listener are set straight on the fields rather than kept in the
	 * argument Bundle, so they exist only on this instance.
	 */
	public static PhoneVerifyDialog newInstance(String phone, PhoneVerifyListener listener) {
		PhoneVerifyDialog f = new PhoneVerifyDialog();
		f.phone = phone;
		f.listener = listener;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_phone_verify, container);
		((TextView) view.findViewById(R.id.phoneverify_phone)).setText("验证码将发送至 " + phone);
		view.findViewById(R.id.dialog_makesure).setOnClickListener(this);
		view.findViewById(R.id.dialog_makecancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the listener runs, whichever button was pressed; the cancel
		// button does nothing more than close it.
		dismiss();
		if (v.getId() == R.id.dialog_makesure) {
			listener.onConfirm();
		}
	}
}
