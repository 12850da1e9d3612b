/*
 * Signs a user in with phone number and password. Fields can be prefilled from the session, and
 * login can run automatically in onResume. validateInput and updateLoginButton read both inputs
 * into the shared phone and password fields, which login then sends to the server. On success the
 * stripped phone and hashed password are stored, and navigateAfterLogin opens the screen chosen by
 * the intent's classCode. The screen also closes itself once a cookie exists, either found in
 * onResume or announced by the session as an observer.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.Hasher;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.RegexUtils;
import com.brivenor.courier.common.base.BaseActivity;

import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, HttpRequester.ResponseListener,Observer {

	/**
	 * Holds the phone text most recently read from the input, with or without its dashes depending
	 * on the last method that ran. Callers strip the dashes before login.
	 */
	String phone;
	EditText passwordInput;
	private String password;
	private Button loginButton;
	private EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_login);
		// Registering as an observer lets update close this screen when the session later reports
		// a cookie.
		mSession.addObserver(this);
		bindViews();
	}

	@SuppressLint("NewApi")
	private void bindViews() {
		phoneInput = (EditText) findViewById(R.id.login_phone);
		phoneInput.addTextChangedListener(this);
		phoneInput.setOnClickListener(this);
		phoneInput
				.setOnEditorActionListener(new LoginEditorListener(this));

		passwordInput = (EditText) findViewById(R.id.login_password);
		passwordInput.addTextChangedListener(this);
		passwordInput
				.setOnEditorActionListener(new LoginSubmitEditorListener(this));

		loginButton = (Button) findViewById(R.id.login_btn_sure);
		loginButton.setOnClickListener(this);

		Button btnRegister = (Button) findViewById(R.id.login_zhuce);
		btnRegister.setOnClickListener(this);
		btnRegister
				.post(new LoginLayoutRunnable(this, btnRegister));

		findViewById(R.id.login_forgetpassword).setOnClickListener(
				this);
		findViewById(R.id.login_btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty cookie means a session already exists, so the screen closes without showing
		// the form.
		if(!TextUtils.isEmpty(mSession.getCookie())){
			finish();
		}else{
			phone = mSession.getUserId();
			// Setting the phone text runs afterTextChanged, which reformats it into 3-4-4 groups.
			if (!TextUtils.isEmpty(phone))
				phoneInput.setText(phone);
			password = mSession.getPassword();
			if (!TextUtils.isEmpty(password))
				passwordInput.setText(password);
			// Auto-login still passes through validateInput, which reloads phone and password from
			// the filled-in fields, so bad saved values only show a toast.
			if (mSession.isAutoLogin() && validateInput()) {
				phone = phone.replace("-", "");
				login();
			}
		}
	}

	final void login() {
			// The session keeps the md5 that the server checks, so a saved md5 is sent as it is; a
			// password saved by an older version is hashed like a typed one.
			boolean saved = password.equals(mSession.getPassword()) && password.matches("[0-9a-f]{32}");
			String md5PwdString = saved ? password : AppUtils.md5(password);
			// After this, the field holds the hash, so onSuccess stores the hash and the next
			// auto-login finds a saved 32-character hex value and sends it unchanged.
			password = md5PwdString;
			TreeMap params = new TreeMap();
			params.put("phone", phone);
			params.put("password", md5PwdString);
			// The secretKey is built from the phone and the hashed password, not the typed one.
			params.put("secretKey",Hasher.makeSecretKey(phone, md5PwdString));
			new HttpRequester(LoginActivity.this).send(LoginActivity.this, ApiActions.login, params);
	}

	public void onClick(View v) {
		if (AppUtils.isFastClick())
			return;
		Intent intent;
		switch (v.getId()) {
		case R.id.login_phone:
			phone = phoneInput.getText().toString();
			// A tap on a non-empty phone field is turned into a long click.
			if(!TextUtils.isEmpty(phone))
			phoneInput.performLongClick();
			break;
		case R.id.login_btn_cancel:
			app.finishAll();
			break;
		case R.id.login_btn_sure:
			// validateInput leaves dashes in phone, so they are stripped before login.
			if (validateInput()) {
				phone = phone.replace("-", "");
				login();
			}
			break;
		case R.id.login_zhuce:
			intent = new Intent(appContext, RegisterActivity.class);
			// The register and forgot-password buttons open the same RegisterActivity and differ
			// only in the classCode value they pass.
			intent.putExtra("classCode", 13);
			startActivity(intent);
			break;
		case R.id.login_forgetpassword:
			intent = new Intent(appContext, RegisterActivity.class);
			intent.putExtra("classCode", 14);
			startActivity(intent);
			break;
		}
	}

	final boolean validateInput() {
		boolean valid = false;
		phone = phoneInput.getText().toString();
		password = passwordInput.getText().toString();
		// Checks run in order, and only the first failure is shown as a toast. For example, an
		// empty phone with a short password reports only the missing phone.
		if (TextUtils.isEmpty(phone)) {
			AppUtils.showShortToast(appContext,getString(R.string.input_phone_number));
		} else if (!RegexUtils.isPhoneNumber(phone.replace("-", ""))) {
			AppUtils.showShortToast(appContext, getString(R.string.phone_number_error));
		} else if (TextUtils.isEmpty(password)) {
			AppUtils.showShortToast(appContext, getString(R.string.input_password));
		} else if (password.length() < 6) {
			AppUtils.showShortToast(appContext, getString(R.string.password_too_short));
		} else {
			valid = true;
		}
		return valid;
	}

	private void navigateAfterLogin() {
		Intent intent;
		// classCode comes from the intent that opened this screen; 0, also used when it is absent,
		// and any unlisted value just close the screen.
		switch (getIntent().getIntExtra("classCode", 0)) {
		case 6://订单列表
			intent = new Intent(appContext, OrderRecordActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(appContext, SignInActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(appContext, UserCenterActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(appContext, NoticesListActivity.class);
			startActivity(intent);
			break;
		}
		finish();
	}

	@Override
	public void onSuccess(int requestCode, String responseString) {
		// Old cookies are cleared before the new credentials and user info are stored from the
		// response.
		AppUtils.clearCookies(mSession.getCookieStore());
		mSession.saveCredentials(phone, password);
		mSession.saveUserInfo(responseString);
		app.onLogin(phone);
		AppUtils.showShortToast(appContext, "登陆成功");
		navigateAfterLogin();
	}

	@Override
	public void onFailure(int requestCode, int responseCode, String responseString) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Runs for edits in both fields: updateLoginButton refreshes phone from the phone input
		// first, so the formatting below always works on that field's text.
		updateLoginButton();
		// 标记为 true 表示本次变化来自下面的 setText，跳过格式化
		Object tag = phoneInput.getTag();
		// A true tag marks the change made by the setText below, which runs this method again. The
		// tag is reset and formatting skipped, so the method does not call itself without end.
		if (tag != null && tag instanceof Boolean && (Boolean) tag) {
			phoneInput.setTag(false);
		} else {
			// 手机号按 3-4-4 分段显示
			phone = phone.replace("-", "");
			// Digits are regrouped 3-4-4: "13812345678" becomes "138-12345678", which is 12
			// characters long, so a second dash gives "138-1234-5678". Three digits or fewer are
			// left unchanged and setText is not called.
			if (phone.length() >= 4) {
				phone = phone.substring(0, 3) + "-"	+ phone.substring(3, phone.length());
				if (phone.length() >= 9) {
					phone = phone.substring(0, 8) + "-" + phone.substring(8, phone.length());
				}
				phoneInput.setTag(true);
				phoneInput.setText(phone);
				// The cursor is moved to the end, since setText replaces the text in the field.
				phoneInput.setSelection(phone.length());
			}
		}
	}

	private void updateLoginButton() {
		phone = phoneInput.getText().toString();
		password = passwordInput.getText().toString();
		// The button is highlighted when the stripped phone matches the pattern and the password
		// has at least 6 characters, the same length rule validateInput enforces.
		if (RegexUtils.isPhoneNumber(phone.replace("-", "")) && password.length() > 5) {
			loginButton.setTextColor(Color.parseColor("#2fb98a"));
		} else {
			loginButton.setTextColor(getResources().getColor(R.color.text_colorhint));
		}
	}
	@Override
	public void update(Observable observable, Object data) {
		try {
			// Data that is not a KeyValue throws a ClassCastException, which is caught and
			// printed. Any other key is ignored.
			KeyValue keyValue = (KeyValue) data;
			if (keyValue.isKey("cookie")) finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Back closes every activity tracked by app and clears the stored cookie,
				// consuming the event.
				app.finishAll();
				mSession.setCookie("");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
