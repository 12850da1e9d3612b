/*
 * Installed by MyApplication as the default handler for uncaught exceptions: it reports the
 * exception text, then calls restartApp, which relaunches the app and ends the process.
 */
package com.brivenor.courier.common;

import com.brivenor.courier.common.util.AppUtils;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	final MyApplication app;

	CrashHandler(MyApplication app) {
		this.app = app;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		AppUtils.reportEvent("异常了==>重启", ex.toString());
		app.restartApp();
	}
}
