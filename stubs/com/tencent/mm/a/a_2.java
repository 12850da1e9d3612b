// Stand-in for the WeChat SDK's obfuscated MD5 helper: lowercase hex MD5 of the bytes.
package com.tencent.mm.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class a_2 {
	public static String a(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
