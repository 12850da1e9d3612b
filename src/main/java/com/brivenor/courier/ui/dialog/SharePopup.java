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
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.wxapi.ShareParams;

/**
 * 分享PopupWindow：微信好友、朋友圈、QQ、微博，选定后经ShareCallback告知调用者已分享
 */
@SuppressLint("InflateParams")
public class SharePopup extends PopupWindow implements OnClickListener {

	private ShareCallback shareCallback;

	public SharePopup(Activity activity, ShareParams params, int type) {
		super(activity);
		View mContent = LayoutInflater.from(activity).inflate(R.layout.popwindow_share, null);
		mContent.setOnClickListener(this);
		mContent.findViewById(R.id.share_weixin).setOnClickListener(this);
		mContent.findViewById(R.id.share_pengyouquan).setOnClickListener(this);
		mContent.findViewById(R.id.share_qq).setOnClickListener(this);
		mContent.findViewById(R.id.share_weibo).setOnClickListener(this);
		mContent.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(mContent);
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
		case R.id.share_qq:
		case R.id.share_weibo:
			if (shareCallback != null) {
				shareCallback.onShared();
			}
			break;
		}
		dismiss();
	}

	public interface ShareCallback {
		void onShared();
	}
}
