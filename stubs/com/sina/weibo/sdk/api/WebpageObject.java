// Stand-in for the Weibo SDK's WebpageObject: a = actionUrl, c = identify, d = title, e = description, g = defaultText,
// a(Bitmap) = setThumbImage (kept as JPEG bytes in f).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
	public String a;
	public String c;
	public String d;
	public String e;
	public byte[] f;
	public String g;

	public void a(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		f = out.toByteArray();
	}
}
