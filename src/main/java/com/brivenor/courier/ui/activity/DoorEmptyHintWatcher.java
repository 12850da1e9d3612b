/*
 * TextWatcher for OrderInfoActivity that re-evaluates the door warning icon after every edit; the
 * before and during callbacks are empty, so only afterTextChanged does work.
 */
package com.brivenor.courier.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class DoorEmptyHintWatcher implements TextWatcher {
	final OrderInfoActivity activity;
	DoorEmptyHintWatcher(OrderInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void afterTextChanged(Editable editable) {
		// Same rule as EmptyHintWatcher, applied to doorWarnIcon: visible only while the field is
		// empty.
		if(TextUtils.isEmpty(editable)){
			activity.doorWarnIcon.setVisibility(View.VISIBLE);
		}else{
			activity.doorWarnIcon.setVisibility(View.GONE);
		}
	}
}
