// Stand-in for the Weibo SDK's single-message request (com.sina.weibo.sdk.api.a.h, obfuscated SendMessageToWeiboRequest).
package com.sina.weibo.sdk.api.a;

public class h extends c {
	public com.sina.weibo.sdk.api.h b;
}
