/*
 * Collects a cancellation reason and sends a cancel request for the order passed in. newInstance
 * keeps the listener in a field and the Order in the argument Bundle. onClick checks the reason
 * and posts id, orderType and reason through HttpRequester, with this dialog as the response
 * listener. onSuccess signals the listener with onItemEvent(7, 1, null) and then closes the
 * dialog.
 */
package com.brivenor.courier.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseDialogFragment;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.util.AppUtils;

import java.util.TreeMap;

/**
 * 申请取消订单：填写原因后提交 applyCancelOrder，成功后回调 onItemEvent(7, 1, null) 让订单刷新
 */
public class RefuseOrderDialog extends BaseDialogFragment implements OnClickListener, HttpRequester.ResponseListener {

	private ItemEventListener listener;
	private EditText reasonInput;

	public static RefuseOrderDialog newInstance(ItemEventListener listener, Order order) {
		RefuseOrderDialog f = new RefuseOrderDialog();
		f.listener = listener;
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_refuse_order, container);
		reasonInput = (EditText) view.findViewById(R.id.refuse_reason);
		view.findViewById(R.id.dialog_makesure).setOnClickListener(this);
		view.findViewById(R.id.dialog_makecancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Taps that AppUtils.isFastClick reports as too quick are dropped before any branch runs,
		// and that includes the cancel button.
		if (AppUtils.isFastClick()) {
			return;
		}
		if (v.getId() == R.id.dialog_makecancel) {
			dismiss();
			return;
		}
		// Input made only of whitespace trims to nothing, so it is rejected with a toast and no
		// request is sent.
		String reason = reasonInput.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			AppUtils.showLongToast(context, "请填写取消原因");
			return;
		}
		// The order is read back from the arguments set in newInstance. The TreeMap keeps the
		// request parameters sorted by key: id, orderType, reason.
		Order order = (Order) getArguments().getSerializable("order");
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("id", order.getId());
		map.put("orderType", order.getOrderType());
		map.put("reason", reason);
		new HttpRequester(context).send(this, ApiActions.applyCancelOrder, map);
	}

	@Override
	public void onSuccess(int action, String data) {
		if (listener != null) {
			listener.onItemEvent(7, 1, null);
		}
		// The dialog closes only after a successful response. onFailure does nothing, so on
		// failure the dialog stays open with the typed reason still in place.
		dismiss();
	}

	@Override
	public void onFailure(int action, int errcode, String info) {
	}
}
