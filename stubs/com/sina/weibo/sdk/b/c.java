// Stand-in for the Weibo SDK's utility (com.sina.weibo.sdk.b.c): a() = a new GUID.
package com.sina.weibo.sdk.b;

import java.util.UUID;

public class c {
	public static String a() {
		return UUID.randomUUID().toString();
	}
}
