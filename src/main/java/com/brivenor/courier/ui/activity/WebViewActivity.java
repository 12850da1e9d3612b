/*
 * Shows a web page described by the starting intent. A loadurl extra loads that address with
 * JavaScript and zoom enabled and both clients attached. Otherwise a code extra is rendered as
 * HTML with default settings, and with neither extra nothing loads. A title extra fills the top
 * bar, which is hidden without one. The back and close buttons run their listeners after a click
 * animation, and onDestroy releases the web view.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.widget2.ObservableWebView;

/**
 * WebView界面
 *
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	
	TextView titleView;
	
	ObservableWebView webView;
	View progressView;//进度view
	

	private Intent intent;
	
	// Both clients are built around this activity, but they are attached only on the loadurl path.
	WebViewClient webViewClient = new WebPageClient(this);

	WebChromeClient chromeClient = new WebViewChromeClient(this);
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		
		setContentView(R.layout.activity_webview);
		
		// The intent must be read before initViews, which checks the title extra.
		intent = this.getIntent();
		
		initViews();
		
		progressView = findViewById(R.id.webview_progress);
		
		webView = (ObservableWebView) findViewById(R.id.webview);
		if(intent.hasExtra("loadurl")){//用Url获取网页
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);// 如果访问的页面中有JavaScript，则WebView必须设置支持JavaScript
			webSettings.setSupportZoom(true); // 支持缩放
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(chromeClient);
			webView.loadUrl(intent.getStringExtra("loadurl"));
		}else if(intent.hasExtra("code")){//用html布局代码获取网页
			String code = intent.getStringExtra("code");
			webView.loadData(code, "text/html;  charset=UTF-8", null); 
		}
	}



	private void initViews() {
		titleView = (TextView) findViewById(R.id.topbar_name);
		// Hiding the title's parent layout removes the whole bar, not just the text.
		RelativeLayout topbarLayout = (RelativeLayout) titleView.getParent();
		if(intent.hasExtra("title")){
			titleView.setText(intent.getStringExtra("title"));//网页标题
		}else{
			topbarLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.topbar_back).setOnClickListener(this);
		
		((ViewStub) mHolder.findView(R.id.topbar_viewstub_menuimg)).inflate();
		// pop_view exists only after the stub above has been inflated.
		ImageView popView = (ImageView) findViewById(R.id.pop_view);//关闭按钮
		popView.setScaleType(ImageView.ScaleType.CENTER);
		popView.setImageResource(R.mipmap.close_icon);
		popView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			AnimUtil.animateClick(v, new WebViewBackListener(this));
			break;
		case R.id.pop_view:
			AnimUtil.animateClick(v, new WebViewCloseListener(this));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy. The null check covers teardown before
		// onCreate assigned it.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

}
