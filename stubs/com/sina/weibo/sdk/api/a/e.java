// Stand-in for the Weibo SDK's client-download listener (com.sina.weibo.sdk.api.a.e): a() when the download is declined.
package com.sina.weibo.sdk.api.a;

public interface e {
	void a();
}
