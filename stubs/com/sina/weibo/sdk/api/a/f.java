// Stand-in for the Weibo SDK's handler interfaces (com.sina.weibo.sdk.api.a.f, obfuscated IWeiboHandler): a_2 = Response.
package com.sina.weibo.sdk.api.a;

public interface f {
	interface a_2 {
		void a(d response);
	}
}
