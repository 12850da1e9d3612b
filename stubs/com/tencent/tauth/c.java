// Stand-in for the Tencent open SDK's entry object (com.tencent.tauth.c, obfuscated Tencent) for one QQ app id.
package com.tencent.tauth;

import android.content.Context;

public class c {
	private final String appId;

	private c(String appId) {
		this.appId = appId;
	}

	public static c a(String appId, Context context) {
		return new c(appId);
	}

	/** The QQ token, here the app id it is issued for. */
	public String b() {
		return appId;
	}
}
