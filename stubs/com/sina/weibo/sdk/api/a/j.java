// Stand-in for the Weibo SDK's multi-message request (com.sina.weibo.sdk.api.a.j, obfuscated SendMultiMessageToWeiboRequest).
package com.sina.weibo.sdk.api.a;

public class j extends c {
	public com.sina.weibo.sdk.api.i b;
}
