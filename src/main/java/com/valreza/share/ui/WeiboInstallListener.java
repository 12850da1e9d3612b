package com.valreza.share.ui;

import android.widget.Toast;

/**
 * 未安装微博客户端时注册的监听，只提示一下
 */
class WeiboInstallListener implements com.sina.weibo.sdk.api.a.e {

	final SinaShareActivity activity;

	WeiboInstallListener(SinaShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		Toast.makeText(activity, "Not Found sina!!!", Toast.LENGTH_SHORT).show();
	}
}
