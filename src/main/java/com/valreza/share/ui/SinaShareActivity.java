/*
 * Shares a web page to Weibo through its SDK, reading the app id, link, title, description and
 * image path from the starting intent. onCreate builds the share handler from the app id, and
 * depending on the handler's checks it does one of three things: sends a share request in one of
 * two message formats, shows a toast and closes, or registers WeiboInstallListener and closes. The
 * result comes back through onNewIntent, and a(d) reports it to the static WxShareHelper.callback,
 * which must already be set.
 */
package com.valreza.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.brivenor.courier.wxapi.WxShareHelper;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.j;
import com.sina.weibo.sdk.api.a.p;
import com.sina.weibo.sdk.api.h;
import com.sina.weibo.sdk.api.i;
import com.sina.weibo.sdk.b.c;

/**
 * 新浪分享实现类
 */
public class SinaShareActivity extends Activity implements f.a_2 {

	/** 新浪微博分享处理类 */
	private g shareHandler;
	/** 分享相关参数保存的意图 */
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存携带分享参数的意图
		this.intent = this.getIntent();
		/** 新浪appid */
		String appId = this.intent.getStringExtra("APP_ID");
		// Kept in a field because onNewIntent later hands the returning intent to it.
		this.shareHandler = p.a(this, appId);
		if (this.shareHandler.a()) {
			if (this.shareHandler.b()) {
				// 根据客户端支持的接口级别选择多条或单条消息的分享方式
				if (this.shareHandler.c() >= 10351) {
					this.sendMultiMessage();
				} else {
					this.sendSingleMessage();
				}
			} else {
				Toast.makeText(this, "微博版本过低或非官方版本", Toast.LENGTH_LONG).show();
				this.finish();
			}
		} else {
			// The activity finishes at once and does not wait for the listener.
			this.shareHandler.a(new WeiboInstallListener(this));
			this.finish();
		}
	}

	/**
	 * 收到分享后的返回参数
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the returned intent along with this activity, which serves as the response
		// listener.
		this.shareHandler.a(intent, this);
	}

	/**
	 * 接收微博客户端返回的分享结果。
	 *
	 * @param response
	 *            微博返回的响应
	 */
	@Override
	public void a(d response) {
		// Codes 0, 1 and 2 map to success, cancel and error, with response.c as the error message.
		// Any other code reports nothing, and the activity closes in every case.
		switch (response.b) {
		case 0:
			// 分享成功
			WxShareHelper.callback.onSuccess();
			break;
		case 1:
			// 分享取消
			WxShareHelper.callback.onCancel();
			break;
		case 2:
			// 分享失败
			String errorMessage = response.c;
			WxShareHelper.callback.onError(errorMessage);
			break;
		}
		this.finish();
	}

	/**
	 * 以多条消息的方式分享网页内容。
	 */
	private void sendMultiMessage() {
		i weiboMessage = new i();
		// 设置分享网页内容
		weiboMessage.c = this.buildWebpageObject();
		j request = new j();
		// The current time in milliseconds, as a string, marks the request, so requests made at
		// different times get different values.
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;
		// 请求将消息发送到新浪微博
		this.shareHandler.a(request);
	}

	/**
	 * 以单条消息的方式分享网页内容。
	 */
	private void sendSingleMessage() {
		h weiboMessage = new h();
		weiboMessage.a = this.buildWebpageObject();
		com.sina.weibo.sdk.api.a.h request = new com.sina.weibo.sdk.api.a.h();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;
		// 请求将消息发送到新浪微博
		this.shareHandler.a(request);
	}

	/**
	 * 创建WebpageObject，用于分享网页消息
	 * 
	 * @return 图文并茂的网页消息
	 */
	private WebpageObject buildWebpageObject() {
		String url = this.intent.getStringExtra("url");
		String title = this.intent.getStringExtra("title");
		String description = this.intent.getStringExtra("description");
		WebpageObject webpage = new WebpageObject();
		webpage.c = c.a();
		webpage.d = title;
		webpage.e = description;
		/** 设置网页消息的图片 */
		webpage.a(BitmapFactory.decodeFile(this.intent.getStringExtra("path")));
		webpage.a = url;
		// Joins the title and description with a blank line: "Hi" and "Read more" give "Hi\n\nRead
		// more".
		webpage.g = title + "\n\n" + description;
		return webpage;
	}
}
