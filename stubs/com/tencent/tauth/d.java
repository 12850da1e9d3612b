// Stand-in for the Tencent open SDK's error (com.tencent.tauth.d, obfuscated UiError).
package com.tencent.tauth;

public class d {
}
