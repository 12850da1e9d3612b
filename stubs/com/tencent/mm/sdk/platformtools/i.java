// Stand-in for the WeChat SDK's bitmap helper (com.tencent.mm.sdk.platformtools.i, obfuscated Util.bmpToByteArray).
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class i {
	public static byte[] a(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
