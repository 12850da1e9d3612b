/*
 * TextWatcher for TakehelpInfoActivity's name field; subclasses override warnIcon to run the same
 * empty check on another field.
 */
package com.brivenor.courier.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 姓名为空时显示警告图标
 */
class NameTextWatcher implements TextWatcher {
	final TakehelpInfoActivity activity;

	NameTextWatcher(TakehelpInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Override point: DoorTextWatcher returns the room-number icon here.
	 */
	View warnIcon() {
		return activity.nameWarnIcon;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs after each edit; null or empty text shows the icon, anything else removes it.
		warnIcon().setVisibility(TextUtils.isEmpty(editable) ? View.VISIBLE : View.GONE);
	}
}
