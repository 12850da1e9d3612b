/*
 * Shows the OrderInfoActivity's nameWarnIcon while the text this watcher is attached to is empty
 * and hides it otherwise, rechecking after every edit.
 */
package com.brivenor.courier.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 监听edittext内容是否空
 * 
 */
class EmptyHintWatcher implements TextWatcher {
	final OrderInfoActivity activity;
	EmptyHintWatcher(OrderInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void afterTextChanged(Editable editable) {
		// Only zero-length text counts as empty, so a field holding a single space hides the icon.
		if(TextUtils.isEmpty(editable)){
			activity.nameWarnIcon.setVisibility(View.VISIBLE);
		}else{
			activity.nameWarnIcon.setVisibility(View.GONE);
		}
	}
}
