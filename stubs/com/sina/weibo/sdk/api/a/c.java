// Stand-in for the Weibo SDK's request base (obfuscated BaseRequest): a = transaction.
package com.sina.weibo.sdk.api.a;

public class c {
	public String a;
}
