// Stand-in for the request params of the second obfuscated async HTTP client (com.a.a.a).
package com.a.a.a;

public class t extends com.b.a.a.s {
	public void a(String key, int value) {
		a(key, String.valueOf(value));
	}
}
