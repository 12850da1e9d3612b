/*
 * Shows a full-screen popup offering two ways to reach the service contact: dialling the phone
 * number or opening a QQ chat. The first constructor reads both values from AppPrefs and
 * subscribes as an Observer. When either value is empty it asks AppPrefs to fetch them, and update
 * fills the views once a "serviceInfo" notification arrives. The second constructor takes both
 * values directly and never subscribes. Every tap on an action, on cancel or on the content's
 * background ends in dismiss, which unsubscribes when a subscription exists.
 */
package com.brivenor.courier.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.R;
import com.brivenor.courier.common.model.KeyValue;
import com.brivenor.courier.common.util.AppUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 联系管理员弹出式选框
 */
@SuppressLint("InflateParams")
public class ContactPopupWindow extends PopupWindow implements OnClickListener,
		Observer {

	/**
	 * Kept from the constructor's Activity and used to dial, start the QQ intent and show toasts.
	 */
	private Context context;
	private TextView phoneView, qqView;
	/**
	 * Values the click handlers use; update refreshes them when the session reports new service
	 * info.
	 */
	private String phone, qq;
	private AppPrefs appPrefs;

	public ContactPopupWindow(Activity context) {
		super(context);
		this.context = context;
		appPrefs = AppPrefs.getInstance(context);
		// Registered before the empty check so a reply to requestServiceInfo is not missed;
		// dismiss removes the registration.
		appPrefs.addObserver(this);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.popwindow_complaints, null);
		ViewFlipper viewFlipper = new ViewFlipper(context);
		viewFlipper.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The root content listens too, so a tap outside the buttons falls to the default branch
		// and just closes the popup.
		content.setOnClickListener(this);
		phoneView = (TextView) content.findViewById(R.id.dialog_comphone);
		qqView = (TextView) content.findViewById(R.id.dialog_qq);
		phone = appPrefs.getServiceTel();
		qq = appPrefs.getServiceQQ();
		// Both values must be present; if either is empty, the views keep their layout text until
		// update runs.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(qq)) {
			appPrefs.requestServiceInfo();
		} else {
			phoneView.setText(phone);
			qqView.setText(qq);
		}
		content.findViewById(R.id.callphone).setOnClickListener(this);
		content.findViewById(R.id.qq_contact).setOnClickListener(this);
		content.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		viewFlipper.addView(content);
		// 100 * 60 * 1000 ms is 6,000,000 ms, or 100 minutes.
		viewFlipper.setFlipInterval(100 * 60 * 1000);

		setContentView(viewFlipper);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A partly transparent colour that fills the full-screen area behind the content.
		setBackgroundDrawable(new ColorDrawable(0x7C000000));
		update();
	}

	/**
	 * Used when the caller already has the contact values; appPrefs stays null here, which is what
	 * dismiss checks.
	 */
	public ContactPopupWindow(Activity context, String serviceTel, String serviceQQ) {
		super(context);
		this.context = context;
		phone = serviceTel;
		qq = serviceQQ;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.popwindow_complaints, null);
		ViewFlipper viewFlipper = new ViewFlipper(context);
		viewFlipper.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setOnClickListener(this);
		phoneView = (TextView) content.findViewById(R.id.dialog_comphone);
		qqView = (TextView) content.findViewById(R.id.dialog_qq);
		phoneView.setText(phone);
		qqView.setText(qq);
		content.findViewById(R.id.callphone).setOnClickListener(this);
		content.findViewById(R.id.qq_contact).setOnClickListener(this);
		content.findViewById(R.id.dialog_cancel).setOnClickListener(this);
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
		// Repeated taps within AppUtils' fast-click window are ignored, and the popup does not
		// dismiss.
		if (AppUtils.isFastClick()) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {

		case R.id.callphone:
			try {
				AppUtils.dial(context, phone);
			} catch (Exception e) {
				AppUtils.showLongToast(context, "号码格式不对");
			}
			break;

		case R.id.qq_contact:
			try {
				// The QQ number is appended as is to the mqqwpa chat URI; when no app handles the
				// scheme, startActivity throws and the catch shows the install hint.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
			} catch (Exception e) {
				AppUtils.showLongToast(context, "请先安装手机QQ");
			}
			break;

		default:
			break;
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the constructor that reads the service info from the session observes it.
		if (appPrefs != null) {
			appPrefs.deleteObserver(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		try {
			// Data that is not a KeyValue, or is null, throws inside the try and is only printed;
			// other keys are ignored.
			KeyValue keyValue = (KeyValue) data;
			if (keyValue.isKey("serviceInfo")) {
				phone = appPrefs.getServiceTel();
				qq = appPrefs.getServiceQQ();
				phoneView.setText(phone);
				qqView.setText(qq);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
