// Stand-in for the response handler of the obfuscated async HTTP client (com.b.a.a): success and failure callbacks.
package com.b.a.a;

import org.apache.http.Header;

public abstract class f {
	public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
