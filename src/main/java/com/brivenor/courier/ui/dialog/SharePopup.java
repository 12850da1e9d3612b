/*
 * Shows a full-screen share menu that sends ShareParams to WeChat friends, WeChat moments, QQ or
 * Weibo. Each click hands the params to WxShareHelper, or starts SinaShareActivity with them as
 * extras, and then dismisses the popup. The popup itself serves as the wxapi ShareCallback. Its
 * onSuccess forwards to the optional inner ShareCallback set through setShareCallback, while
 * errors and cancels only show toasts.
 */
package com.brivenor.courier.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.wxapi.ShareParams;
import com.brivenor.courier.wxapi.SinaShareActivity;
import com.brivenor.courier.wxapi.WxShareHelper;

/**
 * 分享PopupWindow：微信好友、朋友圈、QQ、微博，分享成功后经ShareCallback告知调用者已分享
 */
@SuppressLint("InflateParams")
public class SharePopup extends PopupWindow implements OnClickListener, com.brivenor.courier.wxapi.ShareCallback {

	private static final String WX_APP_ID = "";
	private static final String QQ_APP_ID = "";
	private static final String SINA_APP_KEY = "";
	private final Activity activity;
	private final ShareParams params;
	/**
	 * Optional; when it is null, a successful share is simply not reported to the caller.
	 */
	private ShareCallback shareCallback;

	public SharePopup(Activity activity, ShareParams params, int type) {
		super(activity);
		this.activity = activity;
		this.params = params;
		View content = LayoutInflater.from(activity).inflate(R.layout.popwindow_share, null);
		content.setOnClickListener(this);
		content.findViewById(R.id.share_weixin).setOnClickListener(this);
		content.findViewById(R.id.share_pengyouquan).setOnClickListener(this);
		content.findViewById(R.id.share_qq).setOnClickListener(this);
		content.findViewById(R.id.share_weibo).setOnClickListener(this);
		content.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x7C000000));
	}

	public void setShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.share_weixin:
		case R.id.share_pengyouquan:
			// Both WeChat buttons go through one call: the second argument is 0 for share_weixin
			// and 1 for share_pengyouquan.
			new WxShareHelper(activity, WX_APP_ID, this).shareToWeixin(params, v.getId() == R.id.share_weixin ? 0 : 1);
			break;
		case R.id.share_qq:
			new WxShareHelper(activity, QQ_APP_ID, this).shareToQq(params, activity);
			break;
		case R.id.share_weibo:
			// Weibo sharing runs in a separate activity, so this popup is handed over as the
			// callback through the static WxShareHelper.callback field. The share fields travel as
			// intent extras.
			WxShareHelper.callback = this;
			activity.startActivity(new Intent(activity, SinaShareActivity.class).putExtra("APP_ID", SINA_APP_KEY)
					.putExtra("title", params.title).putExtra("description", params.description)
					.putExtra("path", params.imagePath).putExtra("url", params.url));
			break;
		}
		// The popup dismisses right after handing the share off; results come back later through
		// onSuccess, onError or onCancel on this object.
		dismiss();
	}

	@Override
	public void onSuccess() {
		if (shareCallback != null) {
			shareCallback.onShared();
		}
	}

	@Override
	public void onError(String errorString) {
		AppUtils.showToast(activity, "分享失败");
	}

	@Override
	public void onCancel() {
		AppUtils.showToast(activity, "分享已取消");
	}

	/**
	 * A callback for the caller, separate from the wxapi ShareCallback this class implements. It
	 * reports only that a share succeeded.
	 */
	public interface ShareCallback {
		void onShared();
	}
}
