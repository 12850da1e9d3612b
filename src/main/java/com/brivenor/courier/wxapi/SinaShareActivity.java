/*
 * Shares a web page to Weibo from the url, title, description, path and APP_ID extras of its
 * starting intent, reporting results through WxShareHelper.callback. onCreate chooses the
 * multi-message form when weiboApi.c() returns at least 10351 and the single-message form
 * otherwise, and both wrap the same page from buildWebpageObject. Later reply intents reach
 * onNewIntent, which passes them to weiboApi with this activity as handler; its a method then maps
 * the status to the callback and finishes.
 */
package com.brivenor.courier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.j;
import com.sina.weibo.sdk.api.a.p;
import com.sina.weibo.sdk.api.h;
import com.sina.weibo.sdk.api.i;

public class SinaShareActivity extends Activity implements com.sina.weibo.sdk.api.a.f.a_2 {

	private Intent intent;
	private g weiboApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// 创建微博 SDK 接口实例
		weiboApi = p.a(this, intent.getStringExtra("APP_ID"));

		// 获取微博客户端相关信息，如是否安装、支持 SDK 的版本
		boolean isInstalledWeibo = weiboApi.a();

		// If b() is false, only a toast is shown: neither the callback nor finish is called on
		// that path.
		if (isInstalledWeibo) {
			// 安装新浪客户端
			if (weiboApi.b()) {
				int supportApiLevel = weiboApi.c();
				if (supportApiLevel >= 10351) {
					sendMultiMessage();
				} else {
					sendSingleMessage();
				}
			} else {
				Toast.makeText(this, "微博版本过低或非官方版本", Toast.LENGTH_LONG).show();
				
			}
		} else {
			// 没安装新浪客户端
			weiboApi.a(new SinaShareListener(this));
			// Without the client a SinaShareListener is registered, and the activity finishes at
			// once without calling the callback.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Reply intents arriving at the running activity are handed to weiboApi with this activity
		// as handler.
		weiboApi.a(intent, this);
	}

	@Override
	public void a(com.sina.weibo.sdk.api.a.d baseResp) {

		// 当前应用与微博应用间的数据交互为异步调用，等待微博的返回结果
		// baseResp 包含了返回的信息
		switch (baseResp.b) {
		// Status 0 maps to success, 1 to cancel and 2 to an error carrying field c; any other
		// value reports nothing, but the activity still finishes.
		case 0:
			WxShareHelper.callback.onSuccess();
			break;
		case 1:
			WxShareHelper.callback.onCancel();
			break;
		case 2:
			WxShareHelper.callback.onError(baseResp.c);
			break;
		}
		finish();

	}
	private void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		i weiboMessage = new i();
		
		weiboMessage.c = buildWebpageObject();

		// 2. 初始化从第三方到微博的消息请求
		j request = new j();
		// 用transaction唯一标识一个请求
		request.a = String.valueOf(System.currentTimeMillis());
		// Both message forms use a millisecond-clock transaction string.
		request.b = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.a(request);
	}

	private void sendSingleMessage() {
		// 1. 初始化微博的分享消息
		h weiboMessage = new h();
		weiboMessage.a = buildWebpageObject();

		// 2. 初始化从第三方到微博的消息请求
		com.sina.weibo.sdk.api.a.h request = new com.sina.weibo.sdk.api.a.h();
		// 用transaction唯一标识一个请求
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.a(request);
	}

	/**
	 * Extras are reread on each call; the image at path is decoded at full size, and the text
	 * joins title and description with a blank line, e.g. "T\n\nD".
	 */
	private WebpageObject buildWebpageObject() {
		String title =intent.getStringExtra("title");
		String description = intent.getStringExtra("description");
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.c = com.sina.weibo.sdk.b.c.a();
		mediaObject.d = title;
		mediaObject.e = description;
		// 设置 Bitmap 类型的图片到网页对象里
		mediaObject.a(BitmapFactory.decodeFile(intent.getStringExtra("path")));
		mediaObject.a = intent.getStringExtra("url");
		mediaObject.g = title + "\n" + "\n" + description;
		return mediaObject;
	}
}
