/*
 * Starts shares to WeChat and QQ from a ShareParams. The constructor stores appId and callback in
 * static fields that WXEntryShareActivity, SinaShareActivity and QqShareListener read when results
 * return. Each new helper therefore replaces the callback for every pending share, and the last
 * one created receives all results.
 */
package com.brivenor.courier.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.i;

import java.util.ArrayList;

public class WxShareHelper {

	Context context;
	public static ShareCallback callback;
	public static String appId;

	public WxShareHelper(Context ctx, String appId, ShareCallback callback) {
		this.context = ctx;
		WxShareHelper.appId = appId;
		WxShareHelper.callback = callback;
	}

	/**
	 * Builds a web-page message whose thumbnail is decoded from param.imagePath; type 0 sets req.c
	 * to 0, and any other value sets it to 1.
	 */
	public void shareToWeixin(ShareParams param, int type) {

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		com.tencent.mm.sdk.openapi.d api = i.a(context, appId, true);

		// 将该app注册到微信
		api.a(WxShareHelper.appId);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = param.url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = param.title;
		message.description = param.description;

		// decodeFile gives null for a missing or undecodable file.
		Bitmap thumbBmp = BitmapFactory.decodeFile(param.imagePath);
		message.thumbData = com.tencent.mm.sdk.platformtools.i.a(
				thumbBmp, true);

		g.a_2 req = new g.a_2();
		// Yields the type followed by the current milliseconds, e.g. "webpage" plus the clock
		// digits; a null type gives the digits alone.
		req.a = buildTransactionId("webpage");
		req.b = message;
		req.c = type == 0 ? 0 : 1;
		api.a(req);
	}

	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void shareToQq(ShareParams params, Activity activity) {
		com.tencent.tauth.c tencent = com.tencent.tauth.c.a(appId, context);
		com.tencent.connect.c.d qqApi = new com.tencent.connect.c.d(context, tencent.b());

		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", params.title);
		bundle.putString("summary", params.description);
		bundle.putString("targetUrl", params.url);
		ArrayList<String> imgUrls = new ArrayList<String>();
		// The list always holds exactly one local image path, the cached copy when ShareParams
		// succeeded.
		imgUrls.add(params.imagePath);
		bundle.putStringArrayList("imageUrl", imgUrls);
		// The QQ request is handed to a new background thread through QqShareTask, so this method
		// returns before the share starts.
		new Thread(new QqShareTask(this, qqApi, activity, bundle)).start();
		
	}

}
