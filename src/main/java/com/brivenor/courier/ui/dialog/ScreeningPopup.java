/*
 * Shows a full-screen PopupWindow with all, male and female filter options. The constructor
 * inflates the layout and sends clicks on the root view and on every option to onClick. onClick
 * passes the view id of the chosen option to the ItemEventListener and dismisses the popup.
 */
package com.brivenor.courier.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivenor.courier.R;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.util.AppUtils;

/**
 * 小呗性别筛选PopupWindow，把所选项的id交给监听者
 */
@SuppressLint("InflateParams")
public class ScreeningPopup extends PopupWindow implements OnClickListener {

	private ItemEventListener callback;

	public ScreeningPopup(Activity context, ItemEventListener itemEventListener) {
		super(context);
		this.callback = itemEventListener;
		View content = LayoutInflater.from(context).inflate(R.layout.popwindow_screening, null);
		// The root view uses the same listener, so a tap away from the option rows goes through
		// onClick and only dismisses the popup.
		content.setOnClickListener(this);
		content.findViewById(R.id.screening_all).setOnClickListener(this);
		content.findViewById(R.id.screening_male).setOnClickListener(this);
		content.findViewById(R.id.screening_female).setOnClickListener(this);
		content.findViewById(R.id.screening_cancel).setOnClickListener(this);
		setContentView(content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x7C000000));
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.screening_all:
		case R.id.screening_male:
		case R.id.screening_female:
			// The chosen option travels as its view id in the third argument, with 0 and 0 in the
			// first two.
			callback.onItemEvent(0, 0, v.getId());
			break;
		}
		// Cancel, the root view and any other id skip the callback and only dismiss. A tap
		// rejected by isFastClick returns early and skips the dismiss as well.
		dismiss();
	}
}
