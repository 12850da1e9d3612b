// Stand-in for the response handler of the second obfuscated async HTTP client (com.a.a.a).
package com.a.a.a;

public abstract class f extends com.b.a.a.f {
}
