// Stand-in for the WeChat SDK's api object (com.tencent.mm.sdk.openapi.d, obfuscated IWXAPI).
package com.tencent.mm.sdk.openapi;

public interface d {
	/** Opens WeChat; false when it cannot be opened. */
	boolean a();
}
