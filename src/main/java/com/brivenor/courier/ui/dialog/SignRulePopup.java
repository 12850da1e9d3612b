/*
 * Shows the given rule text in a full-screen PopupWindow. The root view is the only click target,
 * so a tap anywhere on it dismisses the popup.
 */
package com.brivenor.courier.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivenor.courier.R;

/**
 * 签到规则PopupWindow，点击任意处关闭
 */
@SuppressLint("InflateParams")
public class SignRulePopup extends PopupWindow implements OnClickListener {

	public SignRulePopup(Activity context, String rule) {
		super(context);
		View content = context.getLayoutInflater().inflate(R.layout.popwindow_sign_rule, null);
		((TextView) content.findViewById(R.id.signrule_text)).setText(rule);
		content.setOnClickListener(this);
		setContentView(content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x7C000000));
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
