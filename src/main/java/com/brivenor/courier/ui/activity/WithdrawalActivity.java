/*
 * Lets the user withdraw credits: it takes an account number and a whole-number amount, checks
 * them against the user's current credits, and sends the request through userInfo.withdraw with a
 * loading dialog and a WithdrawCallback. Both input fields share one TextWatcher
 * (afterTextChanged), which enables or disables the submit button and keeps the amount within the
 * user's credits. A tap on the submit button hides the keyboard and runs submitWithdrawal, which
 * validates the inputs in order before making any request. The balance is shown in onResume and is
 * refreshed through the Observer update whenever userInfo sends a "credits" KeyValue.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;
import com.brivenor.courier.common.util.RegexUtils;
import com.brivenor.courier.common.widget2.LoadingDialog;

import java.util.Observable;
import java.util.Observer;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class WithdrawalActivity extends BaseActivity implements TextWatcher,
		OnClickListener, Observer {

	private EditText alipayInput;
	private EditText exchangeInput;
	private Button sureButton;

	private TextView userIdView;
	private TextView moneyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);

		showTitle();
		initViews();

		// Registering here lets update() redraw the balance whenever userInfo notifies its
		// observers after this screen is created.
		userInfo.addObserver(this);
	}

	private void showTitle() {
		((TextView) findViewById(R.id.topbar_name)).setText(R.string.tixian);
	}

	private void initViews() {
		userIdView = (TextView) findViewById(R.id.infoshow_userid);
		moneyView = (TextView) findViewById(R.id.infoshow_money);

		alipayInput = (EditText) findViewById(R.id.alipay_id);
		alipayInput.addTextChangedListener(this);

		exchangeInput = (EditText) findViewById(R.id.exchange_money);
		exchangeInput.addTextChangedListener(this);

		sureButton = (Button) findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);

		// The saved account number comes from private preferences named after the package; if it
		// is absent or empty, focus goes to the account field, otherwise the field is prefilled
		// and focus moves straight to the amount.
		final SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		String alipayNumber = preferences.getString("alipayNumber", "");
		if (TextUtils.isEmpty(alipayNumber)) {
			alipayInput.requestFocus();
			KeyboardUtils.scheduleKeyboard(alipayInput, true);
		} else {
			alipayInput.setText(alipayNumber);
			exchangeInput.requestFocus();
			KeyboardUtils.scheduleKeyboard(exchangeInput, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user id and balance are filled in only when a cookie is present; without one, both
		// views keep their layout text.
		if (!TextUtils.isEmpty(userInfo.getCookie())) {
			userIdView.setText(userInfo.getUserId());

			int credits = userInfo.getCredits();
			String strCredits = "";
			// Balances above 10000 are shown in units of ten thousand using integer division, e.g.
			// 25999 becomes "2万", while exactly 10000 stays "10000".
			if (credits > 10000)
				strCredits = (credits / 10000) + "万";
			else
				strCredits += credits;
			moneyView.setText(strCredits);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Both fields register this watcher, so an edit in either one re-evaluates the button state
	 * and the amount.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// While either field is empty, the button gets the inactive color and stops taking clicks.
		if (alipayInput.getText().toString().isEmpty()
				|| exchangeInput.getText().toString().isEmpty()) {
			sureButton.setBackgroundColor(getResources().getColor(
					R.color.button_inactive));
			sureButton.setClickable(false);
		} else {
			sureButton.setBackgroundColor(getResources().getColor(
					R.color.button_active));
			sureButton.setClickable(true);
		}
		String number = exchangeInput.getText().toString();
		// An amount with a leading zero is wiped, e.g. "05" becomes ""; setText re-enters
		// afterTextChanged, and that pass sees an empty field and disables the button.
		if (number.startsWith("0")) {
			exchangeInput.setText("");
		} else {
			try {
				int money = Integer.parseInt(number);
				// If the amount exceeds the credits, e.g. 500 typed with 300 available, a toast is
				// shown and the field is reset to "300"; the re-entrant call then finds the amount
				// within range. Text that is empty or does not parse as an int is skipped by the
				// catch.
				if (userInfo.getCredits() < money) {
					AppUtils.showToast(context, "提现金币不能超过现有金币总数");
					exchangeInput.setText(userInfo.getCredits() + "");
				}
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Repeated taps that come too quickly are dropped before any work is done.
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.sure_button:
			// 隐藏软键盘
			KeyboardUtils.hideKeyboard(alipayInput);
			KeyboardUtils.hideKeyboard(exchangeInput);
			submitWithdrawal();
			break;
		default:
			break;
		}
	}

	private void submitWithdrawal() {
		String accountNumber = alipayInput.getText().toString();
		// Checks run in a fixed order (spaces, then length of at least 8 plus the regex, then a
		// positive integer, then enough credits); each failure shows its own toast and returns
		// before any request is made.
		if (accountNumber.contains(" ")) {
			AppUtils.showToast(context, "支付宝账号不能有空格");
			return;
		}
		if (accountNumber.length() < 8
				|| !RegexUtils.isValidAlipay(accountNumber)) {
			AppUtils.showToast(context, "支付宝账号不存在");
			return;
		}

		String strMoney = exchangeInput.getText().toString();
		try {
			int money = Integer.parseInt(strMoney);
			if (money < 1) {
				AppUtils.showToast(context, "金額只能是大于0的整数");
				return;
			}
		} catch (Exception e) {
			AppUtils.showToast(context, "金額只能是大于0的整数");
			return;
		}

		// strMoney already parsed above, so parsing it again here cannot throw.
		if (userInfo.getCredits() < Integer.parseInt(strMoney)) {
			AppUtils.showToast(context, "积分不够");
			return;
		}

		ProgressDialog dialog = LoadingDialog.show(this);
		// The callback receives this activity, the open dialog and the account number.
		userInfo.withdraw(accountNumber, strMoney, new WithdrawCallback(this, dialog, accountNumber));
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			// Data that is not a KeyValue, or a value that is not an Integer, throws and is
			// swallowed; only the "credits" key changes the view, using the same ten-thousand
			// formatting as onResume.
			KeyValue param = (KeyValue) data;
			if (param.isKey("credits")) {
				int credits = (Integer) param.getValue();
				String strCredits = "";
				if (credits > 10000) {
					strCredits = (credits / 10000) + "万";
				} else {
					strCredits += credits;
				}
				moneyView.setText(strCredits);
			}
		} catch (Exception e) {
		}
	}

}
