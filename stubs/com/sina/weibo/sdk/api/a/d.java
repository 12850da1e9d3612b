// Stand-in for the Weibo SDK's answer (com.sina.weibo.sdk.api.a.d, obfuscated BaseResponse): b = errCode (0 ok, 1 cancel,
// 2 fail), c = errMsg.
package com.sina.weibo.sdk.api.a;

public class d {
	public int b;
	public String c;
}
