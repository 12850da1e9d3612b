/*
 * Base for services that sets context and AppPrefs in onCreate, so subclasses can read them only
 * after calling super.onCreate().
 */
package com.brivenor.courier.common.base;

import android.app.Service;
import android.content.Context;

import com.brivenor.courier.AppPrefs;

public abstract class BaseService extends Service {
	public Context context;
	public AppPrefs userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		userInfo = AppPrefs.getInstance(this);
	}
}
