// Stand-in for the obfuscated async HTTP client (com.b.a.a): real HTTP on a worker thread, answers on the main looper.
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class a_2 {
	private final Map<String, String> headers = new LinkedHashMap<>();
	private int timeout = 10000;

	public void a(String name, String value) {
		headers.put(name, value);
	}

	public void a(int timeout) {
		this.timeout = timeout;
	}

	public void a(String url, s params, f handler) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			int status = 0;
			Header[] responseHeaders = null;
			byte[] body = null;
			IOException error = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
				params.write(conn);
				status = conn.getResponseCode();
				List<Header> list = new ArrayList<>();
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
					if (e.getKey() != null) {
						for (String v : e.getValue()) {
							list.add(new BasicHeader(e.getKey(), v));
						}
					}
				}
				responseHeaders = list.toArray(new Header[0]);
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				if (in != null) {
					if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
						in = new GZIPInputStream(in);
					}
					try (InputStream stream = in) {
						body = stream.readAllBytes();
					}
				}
				if (status < 200 || status > 299) {
					error = new IOException("HTTP " + status);
				}
			} catch (IOException e) {
				status = 0;
				error = e;
			}
			final int code = status;
			final Header[] hs = responseHeaders;
			final byte[] data = body;
			final IOException err = error;
			main.post(() -> {
				if (err == null) {
					handler.a(code, hs, data);
				} else {
					handler.a(code, hs, data, err);
				}
			});
		}).start();
	}
}
