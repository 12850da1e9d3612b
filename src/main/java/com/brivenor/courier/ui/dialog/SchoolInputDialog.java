/*
 * Dialog fragment asking for a school name. The caller's ItemEventListener travels through the
 * fragment arguments and is read back in onCreateView. It receives event 9 with the trimmed name
 * when confirm passes the checks. Cancel and confirm both close through dismiss, which first hides
 * the keyboard the view opened.
 */
package com.brivenor.courier.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseDialogFragment;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;

import java.util.HashMap;

public class SchoolInputDialog extends BaseDialogFragment implements OnClickListener {

	private EditText schoolInput;
	private ItemEventListener callback;

	public static SchoolInputDialog newInstance(ItemEventListener itemEventListener) {
		// The listener goes into a HashMap because Bundle.putSerializable needs a Serializable
		// value. Both the map key and the argument key are "lister", and onCreateView reads them
		// back under the same names.
		HashMap<String, ItemEventListener> listenerMap = new HashMap<>(2);
		listenerMap.put("lister", itemEventListener);
		SchoolInputDialog f = new SchoolInputDialog();
		Bundle args = new Bundle();
		args.putSerializable("lister", listenerMap);
		f.setArguments(args);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("lister")) {
				HashMap<String, ItemEventListener> listenerMap = (HashMap<String, ItemEventListener>) args.getSerializable("lister");
				// With no arguments or no "lister" entry, callback stays null and a valid confirm
				// only closes the dialog.
				callback = listenerMap.get("lister");
			}
		}
		View view = inflater.inflate(R.layout.dialog_inputschool, container);
		schoolInput = (EditText) view.findViewById(R.id.inputschool_content);
		// Asks for the keyboard as soon as the view is built; dismiss asks to hide it.
		KeyboardUtils.scheduleKeyboard(schoolInput, true);
		view.findViewById(R.id.dialog_makesure).setOnClickListener(this);
		view.findViewById(R.id.dialog_makecancel).setOnClickListener(this);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		case R.id.dialog_makesure:
			makeSure();
			break;

		case R.id.dialog_makecancel:
			makeCancel();
			break;
		}
	}

	private void makeSure() {
		String school = schoolInput.getText().toString().trim();
		if (TextUtils.isEmpty(school)) {
			AppUtils.showLongToast(context, "内容不能为空");
		} else if (school.length() < 4) {
			AppUtils.showLongToast(context, "请输入学校全称");
		} else {
			if (callback != null) {
				callback.onItemEvent(9, 0, school);
			}
			dismiss();
		}
	}

	private void makeCancel() {
		dismiss();
	}

	@Override
	public void dismiss() {
		KeyboardUtils.scheduleKeyboard(schoolInput, false);
		super.dismiss();
	}
}
