/*
 * Turns strings into MD5 digests for request signing and login secrets, always through
 * AppUtils.md5.
 */
package com.brivenor.courier.common;

import com.brivenor.courier.common.util.AppUtils;

public class Hasher {
	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of src. The request sign is hash(URLEncoder.encode(
	 * "k1=v1&k2=v2&...&" + path, "UTF-8")): every other sent param sorted by key, path "/app5/name".
	 */
	public String hash(String src) {
		return AppUtils.md5(src);
	}

	/** secretKey (login, register, changePassword) = lowercase hex MD5 of phone + password, password being the sent md5. */
	public static String makeSecretKey(String phone, String md5Pwd) {
		// The two parts are joined with no separator, so the phone's digits run straight into the
		// password digest.
		return AppUtils.md5(phone + md5Pwd);
	}
}
