// Stand-in for the Weibo SDK's share api (com.sina.weibo.sdk.api.a.g, obfuscated IWeiboShareAPI).
package com.sina.weibo.sdk.api.a;

import android.content.Intent;

public interface g {
	/** Whether the Weibo client is installed. */
	boolean a();

	/** Whether the client supports the share api. */
	boolean b();

	/** The client's api level. */
	int c();

	void a(e listener);

	/** Hands the answer that Weibo's intent carries to the handler; false when it carries none. */
	boolean a(Intent intent, f.a_2 handler);

	boolean a(c request);
}
