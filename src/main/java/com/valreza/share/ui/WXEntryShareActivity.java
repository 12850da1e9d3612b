/*
 * Receives a share result from the WeChat SDK, reports it to the static WxShareHelper.callback and
 * then closes.
 */
package com.valreza.share.ui;

import android.app.Activity;
import android.os.Bundle;

import com.brivenor.courier.wxapi.WxShareHelper;
import com.tencent.mm.sdk.openapi.b_2;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.i;

public class WXEntryShareActivity extends Activity implements e {

	private d wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WxShareHelper.appId must be set before this activity starts. The launching intent is
		// handed over with this activity as the handler.
		this.wxApi = i.a(this, WxShareHelper.appId, false);
		this.wxApi.a(this.getIntent(), this);
	}

	// 微信请求本应用时调用
	@Override
	public void a(com.tencent.mm.sdk.openapi.a_2 request) {
	}

	/**
	 * 分享结果回调
	 */
	@Override
	public void a(b_2 response) {
		switch (response.a) {
		// default falls through into -4, so any code other than -2 and 0 is reported as an error
		// with response.b as the message.
		default:
		case -4:
			WxShareHelper.callback.onError(response.b);
			break;
		case -2:
			WxShareHelper.callback.onCancel();
			break;
		case 0:
			WxShareHelper.callback.onSuccess();
			break;
		}
		this.finish();
	}

}
