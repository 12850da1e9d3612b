/*
 * Sends one form-encoded request per call to the app server and routes the reply to a
 * ResponseListener. doRequest adds device and session fields to the caller's sorted params, signs
 * them and answers cacheable endpoints from AppManager's cache when it can. Otherwise it stores
 * the listener and endpoint in fields and starts the request. HttpResponseHandler posts the raw
 * reply as a Message to ResultHandler, which reads those same fields. Because that state lives on
 * the instance, each request uses a new HttpRequester, as AppPrefs does.
 */
package com.brivenor.courier.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.b.a.a.a_2;
import com.b.a.a.s;
import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.common.ApiActions.ApiEndpoint;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.widget2.LoadingDialog;

import java.util.Iterator;
import java.util.TreeMap;

public class HttpRequester {
	/**
	 * Set only when a request actually goes out; a cache hit calls the listener directly and
	 * leaves these fields unchanged.
	 */
	ResponseListener listener;

	ApiEndpoint currentAction;
	Context context;
	ProgressDialog progressDialog;
	boolean cacheable;
	/**
	 * MD5 of the endpoint path followed by the built parameters' string form; it is the cache key
	 * for cacheable endpoints.
	 */
	String signature;
	AppManager cache = AppManager.getInstance();
	@SuppressLint("HandlerLeak")
	Handler handler = new ResultHandler(this);

	public HttpRequester(Context context) {
		this.context = context;
	}

	/**
	 * send http request with params.
	 */
	public void send(ResponseListener listener, ApiEndpoint endpoint, TreeMap params) {
		doRequest(listener, endpoint, params);
	}

	/**
	 * send http request without params.
	 */
	public void send(ResponseListener listener, ApiEndpoint endpoint) {
		doRequest(listener, endpoint, new TreeMap());
	}

	private void doRequest(ResponseListener listener, ApiEndpoint endpoint, TreeMap params) {
		// A loading dialog appears only for an Activity context; AppPrefs passes the application
		// context, so its background requests show none.
		if (context instanceof Activity) {
			try {
				progressDialog = LoadingDialog.show(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AppPrefs prefs = AppPrefs.getInstance(context);
		// These fields are added to every request and overwrite any caller values under the same
		// keys. "openid" and "token" both carry the device id, and the cookie is added only when
		// one is stored.
		params.put("platform", "Android");
		params.put("version", prefs.getVersionCode() + "");
		params.put("packageName", context.getPackageName());
		params.put("os_name", android.os.Build.MODEL);
		params.put("os_version", android.os.Build.VERSION.RELEASE);
		params.put("UMENG_CHANNEL", prefs.getChannel());
		params.put("width_height", prefs.getScreenWidth() + "#" + prefs.getScreenHeight());
		params.put("openid", prefs.getOpenId());
		params.put("token", prefs.getOpenId());
		if (!TextUtils.isEmpty(prefs.getCookie())) {
			params.put("cookie", prefs.getCookie());
		}
		// build request.
		s paramString = buildParams(params, endpoint.path);
		// Identical path and parameters give the same signature, so repeated requests share one
		// cache entry.
		this.cacheable = ApiActions.cacheableActions.contains(endpoint.id);
		this.signature = AppUtils.md5(endpoint.path + paramString.toString());
		if (cacheable) {
			Object result = cache.getCache(signature);
			if (result != null) {
				// On a cache hit the listener is called synchronously, before send returns. The
				// dialog is closed here because no reply will reach ResultHandler.
				listener.onSuccess(endpoint.id, result.toString());
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
		}
		// Stored only after the cache check, so ResultHandler and notifyFailure refer to the
		// request now in flight.
		this.listener = listener;
		this.currentAction = endpoint;
		a_2 aHttp = new a_2();
		aHttp.a("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		aHttp.a("Accept-Encoding", "gzip");
		aHttp.a(12000);
		// The server base URL followed by the endpoint path.
		final String url = "https://app.service.example" + endpoint.path;
		aHttp.a(url, paramString, new HttpResponseHandler(this));
	}

	public void notifyFailure(int errcode, String info) {
		// Code 2 clears the stored cookie (which notifies observers) and raises a login-expired
		// event with requestCode 0. Code 404 replaces the text, and any other code keeps the given
		// info, for example status 1 with the network-error text. The message is toasted and then
		// passed to the listener with the current endpoint id.
		if (errcode == 2) {// cookie已失效
			AppPrefs.getInstance(context).setCookie("");
			AppPrefs.getInstance(context).notifyLoginExpired(0);
			info = "登录失效，请重新登录";
		} else if (errcode == 404) {
			info = "服务器没有响应";
		}
		AppUtils.showLongToast(context, info);
		listener.onFailure(currentAction.id, errcode, info);
	}

	private s buildParams(TreeMap map, String path) {
		// Walks the TreeMap in sorted key order, adding each pair to the request and to a
		// "key=value&" string, then appends the path. For example {a=1, b=2} with path /app5/login
		// gives "a=1&b=2&/app5/login". That string is encoded by SignUtil, hashed by Hasher and
		// sent as "sign". A null value is sent and signed as the text "null".
		s params = new s();
		String reqstr = "";
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = map.get(key) + "";
			params.a(key, value);
			reqstr += (key + "=" + value + "&");
		}
		reqstr = reqstr + path;
		reqstr = SignUtil.encode(reqstr);
		params.a("sign", new Hasher().hash(reqstr));
		return params;
	}

	/**
	 * serial is the ApiEndpoint id; onSuccess receives the "data" field's text, or the whole body
	 * when there is none.
	 */
	public static interface ResponseListener {
		void onSuccess(int serial, String response);

		void onFailure(int serial, int errcode, String info);
	}
}
