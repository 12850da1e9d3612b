/*
 * Recalculates PlaceOrderActivity's total after every edit of the online amount field.
 */
package com.brivenor.courier.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 在线支付本金变化时重算跑腿总价
 */
class OnlineAmountWatcher implements TextWatcher {
	final PlaceOrderActivity activity;
	OnlineAmountWatcher(PlaceOrderActivity activity){
		this.activity = activity;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void afterTextChanged(Editable editable) {
		// updateTotal runs on every keystroke, including while the field is empty or half typed.
		activity.updateTotal(false);
	}
}
