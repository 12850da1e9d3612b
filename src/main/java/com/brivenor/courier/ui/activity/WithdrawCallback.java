/*
 * Response listener for WithdrawalActivity's withdrawal request, holding the progress dialog to
 * close and the account entered.
 */
package com.brivenor.courier.ui.activity;

import android.app.ProgressDialog;

import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现结果：成功时记住支付宝账号、更新金币并关闭界面
 */
class WithdrawCallback implements HttpRequester.ResponseListener {
	final WithdrawalActivity activity;
	final ProgressDialog dialog;
	final String account;

	WithdrawCallback(WithdrawalActivity activity, ProgressDialog dialog, String account) {
		this.activity = activity;
		this.dialog = dialog;
		this.account = account;
	}

	@Override
	public void onSuccess(int serial, String response) {
		dialog.dismiss();
		// The account is saved before the body is parsed, so it is kept even when credits is
		// missing.
		activity.userInfo.getPrefs().edit().putString("alipayNumber", account).commit();
		try {
			// A missing or non-int credits value is only logged; the toast and finish still
			// happen.
			activity.userInfo.setCredits(new JSONObject(response).getInt("credits"));
		} catch (JSONException e) {
			AppUtils.log("提现", e.toString());
		}
		AppUtils.showToast(activity.context, "提现申请已提交");
		activity.finish();
	}

	@Override
	public void onFailure(int serial, int errcode, String info) {
		// Failure only closes the dialog and leaves the screen open for another try.
		dialog.dismiss();
	}
}
