// Stand-in for the QR code scanner SDK (camera scan): hands back the code that a test's own call to setCode gave it.
package com.valreza.qrcode.scan;

import android.app.Activity;

public class QrCodeScanner {
	private static String code = "";

	public static void setCode(String code) {
		QrCodeScanner.code = code;
	}

	public void startScan(Activity activity, ScanCallback callback) {
		callback.onScanCompleted(code);
	}

	public interface ScanCallback {
		void onScanCompleted(String result);
	}
}
