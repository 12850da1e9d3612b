// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.openapi.a_2, obfuscated BaseReq).
package com.tencent.mm.sdk.openapi;

public abstract class a_2 {
}
