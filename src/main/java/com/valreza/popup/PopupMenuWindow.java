package com.valreza.popup;

import android.app.Activity;
import android.content.Context;
import android.widget.PopupWindow;

import com.brivenor.courier.common.widget.WheelSelectorPopup;

/**
 * 收件地区选择：省级行政区滚轮，确定后回调 onAreaSelected，关闭时回调 onPopupDismissed
 */
public class PopupMenuWindow extends WheelSelectorPopup implements PopupWindow.OnDismissListener {
	private static final String[] AREAS = {"北京市", "天津市", "上海市", "重庆市", "河北省", "山西省", "辽宁省", "吉林省",
			"黑龙江省", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省",
			"海南省", "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省", "内蒙古自治区", "广西壮族自治区",
			"西藏自治区", "宁夏回族自治区", "新疆维吾尔自治区"};
	private final AreaSelectListener listener;

	public PopupMenuWindow(Context context, final AreaSelectListener listener) {
		super((Activity) context, AREAS, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(String area) {
				listener.onAreaSelected(area);
			}
		});
		this.listener = listener;
		setOnDismissListener(this);
	}

	@Override
	public void onDismiss() {
		listener.onPopupDismissed();
	}

	public interface AreaSelectListener {
		void onAreaSelected(String area);

		void onPopupDismissed();
	}
}
