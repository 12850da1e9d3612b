/*
 * Full-screen popup letting the user pick an image from the album or take a photo. The choice is
 * not handled here. It is passed to the ItemEventListener given at construction as event 8, with 1
 * for album and 2 for camera, after which the popup always closes.
 */
package com.brivenor.courier.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.brivenor.courier.R;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.util.AppUtils;

/**
 * 拍照取图适配PopupWindow
 */
@SuppressLint("InflateParams")
public class PhotoPickerPopup extends PopupWindow implements OnClickListener {

	/**
	 * Receives the choice and must not be null, since onClick calls it without a check.
	 */
	private ItemEventListener callback;

	public PhotoPickerPopup(Activity context, ItemEventListener itemEventListener) {
		super(context);
		this.callback = itemEventListener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.popwindow_getimg, null);
		ViewFlipper viewFlipper = new ViewFlipper(context);
		viewFlipper.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Taps on the content background, like cancel, hit no case and only dismiss.
		content.setOnClickListener(this);
		content.findViewById(R.id.getimg_album).setOnClickListener(this);
		content.findViewById(R.id.getimg_makephoto).setOnClickListener(this);
		content.findViewById(R.id.getimg_cancel).setOnClickListener(this);
		viewFlipper.addView(content);
		viewFlipper.setFlipInterval(100 * 60 * 1000);

		setContentView(viewFlipper);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x7C000000));
		update();
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {

		case R.id.getimg_album:
			// The callback runs before dismiss, so the listener gets the event while the popup is
			// still showing.
			callback.onItemEvent(8, 1, null);
			break;

		case R.id.getimg_makephoto:
			callback.onItemEvent(8, 2, null);
			break;
		}
		dismiss();
	}
}
