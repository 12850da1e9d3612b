/*
 * Activity shown as a dialog where the user picks a tip on top of a base amount passed in the
 * intent. Five preset amounts are spread over two radio groups that behave as one set. An "other"
 * option swaps in a text field for a custom value. Each change recomputes the displayed total as
 * base plus tip. Confirming plays a click animation, after which PlayTourListener calls
 * finishWithResult to validate the choice and return only the tip. The updatingChecks flag stops
 * the check listener from reacting to clearing that this class does itself.
 */
package com.brivenor.courier.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;

import java.text.DecimalFormat;

public class PlayTourDialog extends BaseActivity implements TextWatcher, OnClickListener, OnCheckedChangeListener {

	private RadioGroup amountGroup1, amountGroup2;
	private RadioButton option1, option2, option3, option4, option5, otherOption;
	private final double minAmount = 0.10; // 最小金额为一毛
	private EditText customInput;
	private TextView totalView;
	/**
	 * Amount from the caller's "intentData" extra, 0 when absent; it is added to every displayed
	 * total but never returned.
	 */
	private double baseAmount;
	/**
	 * Set while this class clears checks or input itself, so onCheckedChanged ignores those
	 * callbacks.
	 */
	private Boolean updatingChecks = false;

	// 预设数据
	private final static double[] presetAmounts = {0.66, 0.88, 1.26, 2.88, 6.66};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.popwindow_playtour);
		initViews();
		baseAmount = getIntent().getDoubleExtra("intentData", 0);

		// With the "intentIndex" extra the dialog opens with no preset chosen and shows the base
		// only. Otherwise it shows base plus the first preset, so a base of 10 gives 10.66.
		if (getIntent().hasExtra("intentIndex")) {
			option1.setChecked(false);
			showTotal(baseAmount);
		} else {
			showTotal(baseAmount + presetAmounts[0]);
		}
	}

	private void initViews() {
		findViewById(R.id.playtour_close).setOnClickListener(this);
		amountGroup1 = (RadioGroup) findViewById(R.id.playtour_radiogroup1);
		amountGroup2 = (RadioGroup) findViewById(R.id.playtour_radiogroup2);
		amountGroup1.setOnCheckedChangeListener(this);
		amountGroup2.setOnCheckedChangeListener(this);
		option1 = (RadioButton) findViewById(R.id.playtour_1);
		option2 = (RadioButton) findViewById(R.id.playtour_2);
		option3 = (RadioButton) findViewById(R.id.playtour_3);
		option4 = (RadioButton) findViewById(R.id.playtour_4);
		option5 = (RadioButton) findViewById(R.id.playtour_5);
		otherOption = (RadioButton) findViewById(R.id.playtour_other);
		otherOption.setOnClickListener(this);

		customInput = (EditText) findViewById(R.id.playtour_input);
		customInput.addTextChangedListener(this);

		totalView = (TextView) findViewById(R.id.playtour_show);
		findViewById(R.id.playtour_finish).setOnClickListener(this);
		findViewById(R.id.playtour_close).setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String amountStr = customInput.getText().toString().trim();
			if (TextUtils.isEmpty(amountStr)) {
				showTotal(baseAmount);
			} else if (amountStr.startsWith(".")) {
				showTotal(baseAmount);
			} else {
				// Text that fails to parse, such as "1..2", throws, and the catch shows the base
				// alone.
				double amount = Double.parseDouble(amountStr);
				// Amounts under the minimum count as no tip: with a base of 5, "0.05" shows 5,
				// while "1.5" shows 6.50.
				if (amount >= minAmount) {
					showTotal(amount + baseAmount);
				} else {
					showTotal(baseAmount);
				}
			}
		} catch (Exception e) {
			showTotal(baseAmount);
		}
	}

	private void showTotal(double total) {
		// Always formats with two decimals; a result ending in ".00" is replaced by the rounded
		// integer, so 12.00 shows "12" but 12.50 stays "12.50".
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		String res = decimalFormat.format(total);
		if (res.endsWith(".0") || res.endsWith(".00")) {
			res = "" + (int) Math.round(total);
		}
		// The amount is wrapped in a coloured font tag and rendered through Html.fromHtml.
		String text = "打赏后总额=<font color='#fe6e3c'>￥" + res + "</font>";
		totalView.setText(Html.fromHtml(text));
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.playtour_other:
				// Both groups are cleared with the flag set, so the resulting callbacks do not
				// hide the custom field again.
				updatingChecks = true;
				amountGroup1.clearCheck();
				amountGroup2.clearCheck();
				otherOption.setVisibility(View.GONE);
				showTotal(baseAmount);
				customInput.setVisibility(View.VISIBLE);
				customInput.requestFocus();
				KeyboardUtils.scheduleKeyboard(customInput, true);
				updatingChecks = false;
				break;

			case R.id.playtour_close:
				// Closing hides the keyboard and spins the button; the activity finishes when the
				// spin ends, without setting a result.
				KeyboardUtils.scheduleKeyboard(customInput, false);
				animateView(v);
				break;

			case R.id.playtour_finish:
				KeyboardUtils.scheduleKeyboard(customInput, false);
				// The result is produced after the animation, by PlayTourListener, not here.
				AnimUtil.animateClick(v, new PlayTourListener(this));
				break;
		}
	}

    /**
     * A checked preset wins over the custom field. Checking a preset also empties and hides that
     * field, so the two never both hold a value.
     */
    void finishWithResult() {
        double amount;
        if (option1.isChecked()) {
            amount = presetAmounts[0];
        } else if (option2.isChecked()) {
            amount = presetAmounts[1];
        } else if (option3.isChecked()) {
            amount = presetAmounts[2];
        } else if (option4.isChecked()) {
            amount = presetAmounts[3];
        } else if (option5.isChecked()) {
            amount = presetAmounts[4];
        } else {
            try {
                String amountStr = customInput.getText().toString().trim();
                // Empty custom input closes without setting a result, the same as cancelling.
                if (TextUtils.isEmpty(amountStr)) {
                    finish();
                    return;
                } else if (amountStr.startsWith(".")) {
                    AppUtils.showLongToast(appContext, "格式不对呢 亲！");
                    return;
                } else if (amountStr.contains(".")) {
                    // Counts characters from the dot to the end: "1.23" gives 4 - 1 = 3 and
                    // passes, while "1.234" gives 5 - 1 = 4 and is rejected.
                    if (amountStr.length() - amountStr.indexOf(".") > 3) {
                        AppUtils.showLongToast(appContext, amountStr + "不能超过两位小数");
                        return;
                    }
                }
                amount = Double.parseDouble(amountStr);
                if (amount < minAmount) {
                    AppUtils.showLongToast(appContext, "小费不能少于0.1元");
                    return;
                }
            } catch (Exception e) {
                AppUtils.showLongToast(appContext, "输入金额格式错误");
                return;
            }
        }

		Intent intent = new Intent();
		intent.putExtra("intentData", amount);
		// Result code 3 carries only the tip in "intentData", without the base.
		setResult(3, intent);
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == null) {
			return;
		}
		// clearCheck reports -1, so clearing a group never reaches the logic below.
		if (checkedId <= -1) {
			return;
		}
		if (updatingChecks) {
			return;
		}
		KeyboardUtils.scheduleKeyboard(customInput, false);
		// Options 1 to 3 in the first group map to preset indices 0 to 2, and options 4 and 5 in
		// the second map to indices 3 and 4. Choosing in one group clears the other, restores the
		// "other" option and empties and hides the custom field.
		if (group == amountGroup1) {
			updatingChecks = true;
			amountGroup2.clearCheck();
			otherOption.setVisibility(View.VISIBLE);
			customInput.setText("");
			customInput.setVisibility(View.GONE);
			updatingChecks = false;

			if (option1.isChecked()) {
				showTotal(baseAmount + presetAmounts[0]);
			} else if (option2.isChecked()) {
				showTotal(baseAmount + presetAmounts[1]);
			} else if (option3.isChecked()) {
				showTotal(baseAmount + presetAmounts[2]);
			}
		} else if (group == amountGroup2) {
			updatingChecks = true;
			amountGroup1.clearCheck();
			otherOption.setVisibility(View.VISIBLE);
			customInput.setText("");
			customInput.setVisibility(View.GONE);
			updatingChecks = false;

			if (option4.isChecked()) {
				showTotal(baseAmount + presetAmounts[3]);
			} else if (option5.isChecked()) {
				showTotal(baseAmount + presetAmounts[4]);
			}
		}
	}

	private void animateView(final View view) {
		// One full turn about the view's centre over 300 ms.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setFillBefore(true);
		rotate.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		view.startAnimation(rotate);
	}
}
