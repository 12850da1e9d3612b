// Stand-in for the WeChat SDK's event handler (com.tencent.mm.sdk.openapi.e, obfuscated IWXAPIEventHandler).
package com.tencent.mm.sdk.openapi;

public interface e {
	void a(a_2 req);

	void a(b_2 resp);
}
