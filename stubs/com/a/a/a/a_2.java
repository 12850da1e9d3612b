// Stand-in for the second obfuscated copy of the async HTTP client (com.a.a.a); same work as com.b.a.a.a_2.
package com.a.a.a;

public class a_2 extends com.b.a.a.a_2 {
}
