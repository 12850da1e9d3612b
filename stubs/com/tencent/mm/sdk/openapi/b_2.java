// Stand-in for the WeChat SDK's answer (com.tencent.mm.sdk.openapi.b_2, obfuscated BaseResp): a = errCode, b = errStr.
package com.tencent.mm.sdk.openapi;

public class b_2 {
	public int a;
	public String b;
}
