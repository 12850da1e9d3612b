/*
 * Lets the user pick a recharge amount and confirm it in a RechargeDialog. Five preset buttons are
 * split across two RadioGroups but behave as one choice, because a check in one group clears the
 * other; the other-amount button swaps itself for a text field. onCreate also requests
 * rechargeInfo to show an activity banner and registers with the session as an Observer, and a
 * credits update closes the screen. finish hides the keyboard and unregisters, pairing with the
 * addObserver call in onCreate.
 */
package com.brivenor.courier.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.c.RechargeDialog;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心充值小骑币
 *
 */
public class TopUpActivity extends BaseActivity implements 
					View.OnClickListener, RadioGroup.OnCheckedChangeListener, HttpRequester.ResponseListener, Observer {
	
	/**
	 * Set to true around programmatic clearCheck calls so the check-change callbacks they fire do
	 * nothing, then reset afterwards.
	 */
	private Boolean suppressListener = false;
	private TextView activityText;
	private EditText inputEdit;
	private RadioGroup amountGroup1, amountGroup2;
	private RadioButton amount5, amount10, amount15, amount50, amount100, otherAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_topup);
		mSession.addObserver(this);
		initTopBar();
		initViews();
		loadActivityInfo();
	}

	private void initTopBar() {
		mHolder.setText(R.id.topbar_name, "充值");
	}
	
	private void initViews() {
		amountGroup1 = (RadioGroup) findViewById(R.id.topup_radiogroup1);
		amountGroup2 = (RadioGroup) findViewById(R.id.topup_radiogroup2);
		amountGroup1.setOnCheckedChangeListener(this);
		amountGroup2.setOnCheckedChangeListener(this);
		amount5 = (RadioButton) findViewById(R.id.topup_5);
		amount10 = (RadioButton) findViewById(R.id.topup_10);
		amount15 = (RadioButton) findViewById(R.id.topup_15);
		amount50 = (RadioButton) findViewById(R.id.topup_50);
		amount100 = (RadioButton) findViewById(R.id.topup_100);
		otherAmount = (RadioButton) findViewById(R.id.topup_other);
		otherAmount.setOnClickListener(this);
		
		activityText = (TextView) findViewById(R.id.topup_activityshow);
		inputEdit = (EditText) findViewById(R.id.topup_input);
		findViewById(R.id.topup_now).setOnClickListener(this);
		
		startHornAnimation();
	}
	
	private void startHornAnimation() {
		ImageView imageview = (ImageView) findViewById(R.id.topup_horn);
		AnimationDrawable aniDrawable = null;
		// The Theme overload of getDrawable exists from Lollipop on; earlier versions use the
		// deprecated single-argument form. The cast requires horn_msg to be an animation drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			aniDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.horn_msg, null);
		} else {
			aniDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.horn_msg);
		}
		imageview.setImageDrawable(aniDrawable);
		aniDrawable.start();
	}
	
	private void loadActivityInfo() {
		new HttpRequester(appContext).send(this, ApiActions.rechargeInfo);
	}
	
	@Override
	public void onClick(View view) {
		if (!AppUtils.isFastClick()) {
			switch (view.getId()) {
			case R.id.topup_now:
				AnimUtil.animateClick(view, new TopUpClickListener(this));
				break;
			case R.id.topup_other:
				// Clears both groups so no preset stays checked, which makes submitRecharge fall
				// through to the typed amount.
				suppressListener = true;
				amountGroup1.clearCheck();
				amountGroup2.clearCheck();
				otherAmount.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				inputEdit.requestFocus();
				KeyboardUtils.scheduleKeyboard(inputEdit, true);
				suppressListener = false;
				break;
			}
		}
	}
	
	final void submitRecharge() {
		KeyboardUtils.scheduleKeyboard(inputEdit, false);
		// Starting at 5 lets a checked amount5 take the empty first branch.
		int rech = 5; // 充值的金额
		if (amount5.isChecked()) {
		} else if (amount10.isChecked()) {
			rech = 10;
		} else if (amount15.isChecked()) {
			rech = 15;
		} else if (amount50.isChecked()) {
			rech = 50;
		} else if (amount100.isChecked()) {
			rech = 100;
		} else {
			// With no preset checked, the typed text is used even if the field is hidden.
			try {
				String rechargeString = inputEdit.getText().toString();
				if (TextUtils.isEmpty(rechargeString)) {
					AppUtils.showLongToast(appContext, "请输入充值金额数");
					return;
				}
				// A leading zero is rejected before parsing, for example "0" or "08".
				if (rechargeString.startsWith("0")) {
					AppUtils.showLongToast(appContext, "充值金额不能少于5元");
					return;
				}
				// 编辑的金额是 rech 元
				rech = Integer.parseInt(rechargeString);
				// Only values above 5 pass, so the smallest typed amount accepted is 6.
				if (rech <= 5) { // 用户输入的金额不正确
					AppUtils.showLongToast(appContext, "充值金额不能少于5元");
					return;
				}
			} catch (Exception e) {
				// Non-digit text such as "12a", and values beyond int range, land here through
				// NumberFormatException.
				AppUtils.showLongToast(appContext, "输入金额格式错误");
				return;
			}
		}
		// The text counts 100 coins per yuan, so 10 gives 1000.
		String exchange = "消费"+rech + "元兑换" + (rech*100) + "金币";
		String amount = rech+"";
		new RechargeDialog(this).show("送呗充值", exchange, amount);
	}
	
	@Override
	public void onSuccess(int actionId, String result) {
		// The only request this screen sends is rechargeInfo, so the id is not checked.
		try { // 活动详情
			JSONObject json = new JSONObject(result);
			String content = json.getString("activity");
			// The banner's parent is made visible only for non-empty text. A missing activity key
			// throws and is logged.
			if (!TextUtils.isEmpty(content)) {
				((View)activityText.getParent()).setVisibility(View.VISIBLE);
				activityText.setText(content);
			}
		} catch (JSONException e) {
	    	AppUtils.log("异常了", e.toString());
	    }
	}

	@Override
	public void onFailure(int actionId, int resultCode, String message) {
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck reports checkedId -1, so clearing a group never enters this branch.
		if (group != null && checkedId > -1 && !suppressListener) {
			KeyboardUtils.scheduleKeyboard(inputEdit, false);
			// Checking in one group clears the other, restores the other-amount button and hides
			// the input, so the presets act as a single choice.
			if (group == amountGroup1) {
				suppressListener = true;
				amountGroup2.clearCheck();
				otherAmount.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
				suppressListener = false;
			} else if (group == amountGroup2) {
				suppressListener = true;
				amountGroup1.clearCheck();
				otherAmount.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
				suppressListener = false;
			}
		}
	}
	
	@Override
	public void finish() {
		KeyboardUtils.scheduleKeyboard(inputEdit, false);
		mSession.deleteObserver(this);
		super.finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		// 接收小骑币数据
		try {
			KeyValue keyValue = (KeyValue) data;
			// A credits change closes the screen. Data that is not a KeyValue throws
			// ClassCastException, which is caught and printed.
			if (keyValue.isKey("credits")) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
