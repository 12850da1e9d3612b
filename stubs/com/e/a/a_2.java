// Stand-in for the obfuscated analytics SDK's config class (com.e.a): accepts the call.
package com.e.a;

public class a_2 {
	public static void a(boolean enabled) {
	}
}
