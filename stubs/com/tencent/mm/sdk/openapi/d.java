// Stand-in for the WeChat SDK's api object (com.tencent.mm.sdk.openapi.d, obfuscated IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface d {
	/** Opens WeChat; false when it cannot be opened. */
	boolean a();

	/** Registers the app id with WeChat. */
	boolean a(String appId);

	/** Sends a request to WeChat, which answers by starting the app's wxapi.WXEntryActivity. */
	boolean a(a_2 req);

	/** Hands the answer that WeChat's intent carries to the handler; false when it carries none. */
	boolean a(Intent intent, e handler);
}
