// Stand-in for the Weibo SDK's single message (com.sina.weibo.sdk.api.h, obfuscated WeiboMessage).
package com.sina.weibo.sdk.api;

public class h {
	public WebpageObject a;
}
