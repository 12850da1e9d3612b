/*
 * Offers six fixed pickup slots for today and tomorrow in a wheel popup and hands the chosen label
 * on as it is.
 */
package com.brivenor.courier.common.popup;

import android.app.Activity;

import com.brivenor.courier.common.widget.WheelSelectorPopup;

/**
 * 寄件上门取件时间选择：今天、明天的取件时段
 */
public class TimePickerPopup extends WheelSelectorPopup {
	private static final String[] TIMES = {"今天 09:00-12:00", "今天 14:00-18:00", "今天 19:00-21:00",
			"明天 09:00-12:00", "明天 14:00-18:00", "明天 19:00-21:00"};

	public TimePickerPopup(Activity activity, final OnTimeSelectedListener listener) {
		super(activity, TIMES, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(String time) {
				// The label arrives unparsed, e.g. "明天 14:00-18:00". listener must be non-null,
				// since it is called directly.
				listener.onTimeSelected(time);
			}
		});
	}

	public interface OnTimeSelectedListener {
		void onTimeSelected(String time);
	}
}
