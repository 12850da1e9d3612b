/*
 * Shows a top-up prompt and asks the server to credit the amount through ApiActions.recharge once
 * PaymentStandIn.pay reports PAID. The credits in the server's answer replace the stored balance.
 * The title, description and amount given to show are kept for the click, because both the payment
 * and the request need them.
 */
package com.brivenor.courier.common.c;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.util.AppUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import standin.PaymentStandIn;

/**
 * 充值支付：确认后交给支付，支付成功后服务器按金额加值（1元=100），新余额存入会话并通知"credits"
 */
public class RechargeDialog extends Dialog implements View.OnClickListener, ResponseListener {
	private final Activity activity;
	private String title, desc, amount;

	public RechargeDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_recharge);
		findViewById(R.id.recharge_pay).setOnClickListener(this);
		findViewById(R.id.recharge_cancel).setOnClickListener(this);
	}

	/**
	 * Use this overload rather than the plain show(), which does not set the fields onClick reads.
	 */
	public void show(String title, String desc, String amount) {
		this.title = title;
		this.desc = desc;
		this.amount = amount;
		((TextView) findViewById(R.id.recharge_title)).setText(title);
		((TextView) findViewById(R.id.recharge_desc)).setText(desc);
		show();
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the dialog for both the pay and the cancel button.
		dismiss();
		if (v.getId() != R.id.recharge_pay) {
			return;
		}
		if (PaymentStandIn.pay(title, desc, amount) == PaymentStandIn.Result.PAID) {
			// A TreeMap keeps the parameters ordered by key, and the amount goes out as the same
			// string that was shown.
			TreeMap params = new TreeMap();
			params.put("money", amount);
			new HttpRequester(activity).send(this, ApiActions.recharge, params);
		} else {
			AppUtils.showLongToast(activity, "支付未完成");
		}
	}

	@Override
	public void onSuccess(int serial, String response) {
		try {
			AppUtils.showShortToast(activity.getApplicationContext(), "充值成功");
			// If credits is missing or the answer is not JSON, the stored balance stays as it was
			// and the parse error is reported.
			AppPrefs.getInstance(activity).setCredits(new JSONObject(response).getInt("credits"));
		} catch (JSONException e) {
			AppUtils.reportEvent("充值", e.toString());
		}
	}

	@Override
	public void onFailure(int serial, int errcode, String info) {}
}
