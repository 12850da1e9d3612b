// Stand-in for the WeChat SDK's send-message request (com.tencent.mm.sdk.openapi.g.a_2, obfuscated SendMessageToWX.Req):
// a = transaction, b = message, c = scene (0 chat, 1 moments).
package com.tencent.mm.sdk.openapi;

public class g {
	public static class a_2 extends com.tencent.mm.sdk.openapi.a_2 {
		public String a;
		public WXMediaMessage b;
		public int c;
	}
}
