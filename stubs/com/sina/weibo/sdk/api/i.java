// Stand-in for the Weibo SDK's multi message (com.sina.weibo.sdk.api.i, obfuscated WeiboMultiMessage).
package com.sina.weibo.sdk.api;

public class i {
	public WebpageObject c;
}
