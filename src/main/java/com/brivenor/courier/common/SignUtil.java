/*
 * Form-encodes strings as UTF-8 for request signing.
 */
package com.brivenor.courier.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SignUtil {
	/** URLEncoder.encode(src, "UTF-8"): form encoding, space as '+'. */
	public static String encode(String src) {
		try {
			return URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so in practice this fallback to the raw text
			// is not reached.
			return src;
		}
	}
}
