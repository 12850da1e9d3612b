/*
 * Runs a three-step phone flow on one screen: phone number, SMS code, then password. It registers
 * an account when classCode is 13, the default, and resets a password when it is 14. step counts
 * the pages in viewAnimator: the first page comes from the layout, and later pages are inflated
 * and added only when the server confirms the previous step in onSuccess. The register flow needs
 * a school picked in SchoolFloorActivity first, or the screen closes. Back moves one step back and
 * discards that page, so advancing again builds a fresh one.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.Hasher;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;
import com.brivenor.courier.common.util.RegexUtils;
import com.brivenor.courier.ui.dialog.ContactPopupWindow;
import com.brivenor.courier.ui.dialog.PhoneVerifyDialog;

import java.util.HashMap;
import java.util.TreeMap;

@SuppressLint({ "NewApi", "InflateParams" })
public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
 												HttpRequester.ResponseListener, PhoneVerifyDialog.PhoneVerifyListener {

	// Chooses the flow: 13 registers and 14 resets a password; other values set no title, send no
	// type and do nothing at the password step.
	private int classCode;
	// Index of the visible page: 0 is phone, 1 is code, 2 is password. It is kept equal to the
	// child index shown in viewAnimator.
	private int step = 0;
	private EditText phoneInput, codeInput, passwordInput;
	// phone may hold dashes from the formatter until onConfirm strips them; password is kept plain
	// and hashed with md5 each time it is sent or saved.
	private String phone, verifyCode, password;
	// Filled from the school picker's result; the register flow closes if school comes back empty.
	private String school, apartment;
	private TranslateAnimation inAnimation, outAnimation;
	TextView sendCodeView;
	private ViewAnimator viewAnimator;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_register);
		
		classCode = getIntent().getIntExtra("classCode", 13);
		
		initAnimations();
		initTitle();
		initViews();
		
		openSchoolSelector();
	}
	
	
	private void initAnimations() {
		int tx = mSession.getScreenWidth();
		// Pages coming back slide in from the left and the leaving page slides out to the right,
		// each over the full screen width in 450 ms.
		inAnimation = new TranslateAnimation(-tx, 0, 0, 0);
		outAnimation = new TranslateAnimation(0, tx, 0, 0);
		inAnimation.setDuration(450);
		outAnimation.setDuration(450);
	}
	
	private void initTitle() {
		if (classCode == 13) {
			mHolder.setText(R.id.topbar_name, "");
		} else if (classCode == 14) {
			mHolder.setText(R.id.topbar_name, "");
		}
	}
	
	private void initViews() {
		viewAnimator = (ViewAnimator) findViewById(R.id.va_hirachy);
		
		phoneInput = (EditText) findViewById(R.id.editbtn_edit);
		phoneInput.setHint("请输入手机号码");
		
		// This activity is the watcher, so afterTextChanged formats the number as it is typed.
		phoneInput.addTextChangedListener(this);
		phoneInput.setOnClickListener(this);
		phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		phoneInput.setOnEditorActionListener(new RegisterPhoneEditorListener(this));
		KeyboardUtils.scheduleKeyboard(phoneInput, true);
		
		Button doneBtn = (Button) findViewById(R.id.editbtn_btn);
		doneBtn.setText("");
		doneBtn.setOnClickListener(this);
		
		if (classCode == 13) {
			TextView xieyi = (TextView) findViewById(R.id.editbtn_xieyi);
			xieyi.setVisibility(View.VISIBLE);
			xieyi.setText(Html.fromHtml("注册即视为同意<font color='#263238'>速达平台服务协议</font>"));
			xieyi.setOnClickListener(new RegisterAgreementClickListener(this));
		}
	}
	
	private void openSchoolSelector() {
		// Only registration needs a school; the result arrives in onActivityResult under request
		// code 4.
		if (classCode == 13) {
			Intent intent = new Intent(appContext, SchoolFloorActivity.class);
			intent.putExtra("classCode", 13);
			startActivityForResult(intent, 4);
		}
	}
	
	
	private void requestSmsCode() {
		TreeMap params = new TreeMap();
		params.put("phone", phone);
		// Type 1 is sent for the register flow and type 2 for the reset flow.
		if (classCode == 13) {
			params.put("type", "1");
		} else if (classCode == 14) {
			params.put("type", "2");
		}
		new HttpRequester(this).send(this, ApiActions.getCellPhoneCheckCode, params);
	}
	
	
	private void submitCheckCode() {
		TreeMap params = new TreeMap();
		params.put("phone", phone);
		params.put("checkCode", verifyCode);
		new HttpRequester(this).send(this, ApiActions.checkCellPhoneCheckCode, params);
	}
	
	
	private void registerAccount() {
		// The password is hashed once here, and the same hash feeds both the password value and
		// the secret key.
		String pwd = AppUtils.md5(password);
		
		TreeMap params = new TreeMap();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("secretKey", Hasher.makeSecretKey(phone, pwd));
		params.put("school", school);
		// A missing apartment is sent as an empty value, so the key is always present.
		if (TextUtils.isEmpty(apartment)) {
			params.put("apartment", "");
		} else {
			params.put("apartment", apartment);
		}
		
		new HttpRequester(this).send(this, ApiActions.register, params);
	}
	
	
	private void resetPassword() {
		String pwd = AppUtils.md5(password);
		
		TreeMap params = new TreeMap();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("secretKey", Hasher.makeSecretKey(phone, pwd));
		new HttpRequester(this).send(this, ApiActions.changePassword, params);
	}

	
	
	/************************************* 用户操作验证 *************************************/
	
	final void checkPhone() {
		KeyboardUtils.hideKeyboard(phoneInput);
		// The number is checked with dashes removed, but phone keeps them; onConfirm strips them
		// before the code is requested.
		phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			AppUtils.showLongToast(appContext, getString(R.string.input_phone_number));
			return;
		} else if (!RegexUtils.isPhoneNumber(phone.replace("-", ""))) {
			AppUtils.showLongToast(appContext, getString(R.string.phone_number_error));
			return;
		}
		
		// The code request goes out only after the user confirms in this dialog, through
		// onConfirm.
		PhoneVerifyDialog.newInstance(phone, this).show(getFragmentManager(), "");
	}
	
	
	final void checkVerifyCode() {
		KeyboardUtils.hideKeyboard(codeInput);
		verifyCode = codeInput.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			AppUtils.showLongToast(appContext, getString(R.string.input_verification_code));
			return;
		} else if (!RegexUtils.isVerificationCode(verifyCode)) {
			AppUtils.showLongToast(appContext, getString(R.string.verification_code_error));
			return;
		}
		
		submitCheckCode();
	}
	
	
	final void checkPassword() {
		KeyboardUtils.hideKeyboard(passwordInput);
		password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			AppUtils.showLongToast(appContext, getString(R.string.input_password));
			return;
		} else if (password.length() < 6) {
			AppUtils.showLongToast(appContext, getString(R.string.password_too_short));
			return;
		}
		
		if (classCode == 13) {
			registerAccount();
		} else if (classCode == 14) {
			resetPassword();
		}
	}
	
	public boolean goBack() {
		// Page 0 cannot go back, so false lets onKeyDown pass Back to the default handler.
		if (step > 0) {
			// The reverse animations make the earlier page appear to return from the left.
			viewAnimator.setOutAnimation(outAnimation);
			viewAnimator.setInAnimation(inAnimation);
			viewAnimator.showPrevious();
			// step-- reads the page being left and then lowers step. Example: from step 2, child 2
			// is read, step becomes 1 and child 2 is removed, leaving the code page on top.
			View v = viewAnimator.getChildAt(step--);
			if (v != null) {
				viewAnimator.removeViewAt(step+1);
			}
			return true;
		}
		return false;
	}
	
	/************************************* 用户操作处理 *********************************/
	
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored for every button.
		if (AppUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.editbtn_btn:
			// The one done button acts on whichever page is shown, picked by step.
			switch (step) {
			case 0: 
				checkPhone();
				break;
			case 1: 
				checkVerifyCode();
				break;
			case 2:
				checkPassword();
				break;
			default:
				break;
			}
			break;
		case R.id.editbtn_edit:
			phone = phoneInput.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				// A tap on a non-empty phone field is turned into a long click.
				phoneInput.performLongClick();
			}
			break;
		case R.id.editbtn_code:
			// Resend from the code page; onSuccess at step 1 only restarts the countdown.
			requestSmsCode();
			break;
		case R.id.editbtn_cannot_receiver:
			KeyboardUtils.hideKeyboard(phoneInput);
			KeyboardUtils.hideKeyboard(codeInput);
			ContactPopupWindow popupWindow = new ContactPopupWindow(this);
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
			popupWindow.update();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 carries the chosen school and floor; other result codes leave earlier
		// choices in place.
		if (resultCode == 4) {
			school = data.getStringExtra("select_school");
			apartment = data.getStringExtra("select_floor");
		}
		// Returning from the picker with no school closes the screen instead of going on without
		// one.
		if (requestCode == 4 && TextUtils.isEmpty(school)) {
			finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the pages; only on page 0 does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    } 
	
	
	final void startCountdown(int countdown) {
		// Nothing happens unless the code page is showing, so calls made after leaving step 1 have
		// no effect.
		if (step != 1) {
			return;
		}
		// The send view cannot be clicked while counting and shows the seconds left; a
		// CountdownRunnable with this count is posted to run one second later.
		sendCodeView.setClickable(false);
		sendCodeView.setText(countdown + "");
		sendCodeView.postDelayed(new CountdownRunnable(this, countdown), 1000l);
	}
	
	/************************************************* 接口回调 *********************************************/

	@Override
	public void onSuccess(int action, String response) {
		// Responses are told apart by action id; each success either finishes the activity or adds
		// and shows the next page.
		if (action == ApiActions.register.id) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("school", school);
			AppUtils.recordEventWithParams(this, "register", params, 1);
			AppUtils.showLongToast(appContext, getString(R.string.register_success));
			mSession.clearAndEnableAutoLogin();
			// The saved credential is the same md5 hash that was sent, not the plain password.
			mSession.saveCredentials(phone, AppUtils.md5(password));
			finish();
		} else if (action == ApiActions.changePassword.id) {
			AppUtils.showLongToast(appContext, getString(R.string.modify_success));
			mSession.saveCredentials(phone, AppUtils.md5(password));
			finish();
		} else if (action == ApiActions.getCellPhoneCheckCode.id) {
			// The first code request builds the code page and advances; later ones, from the
			// resend view, only restart the 60-second countdown.
			if (step == 0) {
				FrameLayout fl = (FrameLayout) LayoutInflater.from(appContext).inflate(
						R.layout.common_edit_button, null, false);
				codeInput = (EditText) fl.findViewById(R.id.editbtn_edit);
				codeInput.setHint("");
				codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				codeInput.setOnEditorActionListener(new RegisterCodeEditorListener(this));
				
				sendCodeView = (TextView) fl.findViewById(R.id.editbtn_code);
				sendCodeView.setOnClickListener(this);
				sendCodeView.setVisibility(View.VISIBLE);
				Button doneBtn = (Button) fl.findViewById(R.id.editbtn_btn);
				doneBtn.setText("");
				doneBtn.setOnClickListener(this);
				View v = fl.findViewById(R.id.editbtn_cannot_receiver);
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(this);
				
				viewAnimator.addView(fl);
				viewAnimator.showNext();
				// step is raised before startCountdown so that its step-1 check passes.
				step++;
				startCountdown(60);
				KeyboardUtils.scheduleKeyboard(codeInput, true);
			} else {
				startCountdown(60);
			}
		} else if (action == ApiActions.checkCellPhoneCheckCode.id) {
			// A correct code builds the password page as step 2; each confirmation adds a new
			// page, which goBack removes again.
			FrameLayout fl = (FrameLayout) LayoutInflater.from(appContext).inflate(
					R.layout.common_edit_button, null, false);
			passwordInput = (EditText) fl.findViewById(R.id.editbtn_edit);
			passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			passwordInput.setOnEditorActionListener(new RegisterDoneEditorListener(this));
			if (classCode == 13) {
				passwordInput.setHint("");
			} else if (classCode == 14) {
				passwordInput.setHint("");
			}
			// Plain text input type, so the password shows as typed.
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
			Button doneBtn = (Button) fl.findViewById(R.id.editbtn_btn);
			doneBtn.setText(getString(android.R.string.yes));
			doneBtn.setOnClickListener(this);
			
			viewAnimator.addView(fl);
			viewAnimator.showNext();
			step++;
			KeyboardUtils.scheduleKeyboard(passwordInput, true);
		}
	}

	// Failures change nothing, so the user stays on the same page and can retry.
	@Override
	public void onFailure(int action, int errorCode, String message) {}

	@Override
	public void onConfirm() {
		// Dashes from the formatter are removed so the code request carries the number without
		// them.
		phone = phone.replace("-", "");
		requestSmsCode();
	}
	

	
	/******************************************** phone number formater *******************************************/
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		try {
			Object obj = phoneInput.getTag();
			// A true tag marks the change made by the setText below. That call re-enters this
			// method, which clears the tag and returns without formatting again.
			if (obj instanceof Boolean && (Boolean) obj) {
				phoneInput.setTag(false);
			} else {
				phone = phoneInput.getText().toString();
				phone = phone.replace("-", "");
				// Regroups the digits as 3-4-rest. Example: 13812345678 becomes 138-12345678,
				// which at 12 characters is split again into 138-1234-5678. With fewer than four
				// digits the text is left alone.
				if (phone.length() >= 4) {
					phone = phone.substring(0, 3) + "-" + phone.substring(3, phone.length());
					if (phone.length() >= 9) {
						phone = phone.substring(0, 8) + "-" + phone.substring(8, phone.length());
					}
					phoneInput.setTag(true);
					phoneInput.setText(phone);
					// Keeps the cursor at the end after the text is replaced.
					phoneInput.setSelection(phone.length());
				}
			}
		} catch (Exception e) {
			// Any failure while formatting empties the field and shows a toast.
			phoneInput.setText("");
			AppUtils.showLongToast(appContext, "");
		}
	}
	
	@Override
	public void finish() {
		// All three inputs have their keyboard hidden on the way out, whichever step the flow
		// reached.
		KeyboardUtils.hideKeyboard(phoneInput);
		KeyboardUtils.hideKeyboard(codeInput);
		KeyboardUtils.hideKeyboard(passwordInput);
		super.finish();
	}
}
