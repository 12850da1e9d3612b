/*
 * Popup holding one wheel of strings: the constructor inflates the selector_time layout, fills the
 * wheel from items and wires the submit, centre and cancel views to onClick. Submit or the centre
 * view reads the wheel's current index into chooseStr, dismisses the popup and only then passes
 * the string to the listener; cancel just dismisses. Every click first goes through
 * AppUtils.isFastClick, whose timestamp is shared across the app.
 */
package com.brivenor.courier.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.wheel.ArrayWheelAdapter;
import com.brivenor.courier.wheel.WheelView;

@SuppressLint("InflateParams")
public class WheelSelectorPopup extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private WheelView wheelView;
	private String chooseStr = "";
	/**
	 * Must hold at least one entry before a selection is saved, since saveSelection indexes it by
	 * the wheel position.
	 */
	private String[] items = new String[] {};
	private OnItemSelectedListener listener;
	
	
	public WheelSelectorPopup(Activity context, String[] items, OnItemSelectedListener listener) {
		super(context);
		this.activity = context;
		this.items = items;
		this.listener=listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.selector_time, null);
		ViewFlipper vf = new ViewFlipper(context);
		vf.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		wheelView = (WheelView) view.findViewById(R.id.wheel_time);
		View btnSubmit = view.findViewById(R.id.wheel_submit);
		View btnClickCenter = view.findViewById(R.id.wheel_clickCenter);
		View btnCancel = view.findViewById(R.id.wheel_cancel);

		btnSubmit.setOnClickListener(this);
		btnClickCenter.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		//加载数据
		loadData();
		vf.addView(view);
		// 6,000,000 ms, that is 100 minutes, between flips; the flipper holds only one child.
		vf.setFlipInterval(100*60*1000);
		setContentView(vf);
		setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		//设置透明背景
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		update();
	}
	
	private void loadData() {
		wheelView.setViewAdapter(new ArrayWheelAdapter<String>(this.activity, this.items));
	}
	
	// 保存用户选择的滚轮值
	private void saveSelection() {
		int selected = wheelView.getCurrentItem();
		this.chooseStr = items[selected];
	}
	
	@Override
	public void onClick(View view) {
		// A click within 800 ms of any other isFastClick call anywhere in the app is dropped.
		if(!AppUtils.isFastClick()){
			switch (view.getId()) {
			case R.id.wheel_cancel:
				dismiss();
				break;
			case R.id.wheel_submit:
			case R.id.wheel_clickCenter:
				// The choice is read before dismiss and the listener is called after it; listener
				// must not be null.
				saveSelection();
				dismiss();
				listener.onItemSelected(chooseStr);
				break;
			}
		}
	}

	public interface OnItemSelectedListener{
		void onItemSelected(String data);
	}
}
