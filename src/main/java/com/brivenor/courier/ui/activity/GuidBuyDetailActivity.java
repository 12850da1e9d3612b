/*
 * Shows one web page, taken from the launching intent's loadurl extra, in an ObservableWebView,
 * with the intent's title in the top bar. Scroll callbacks hide the top bar when the page leaves
 * its top and show it again when it returns, with a flag and a delayed runnable limiting how often
 * that can happen. The back key walks the web view's history before leaving. The menu button spins
 * before GuidBuyDetailMenuAnimationListener takes over.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.widget2.ObservableWebView;

@SuppressLint("JavascriptInterface")
public class GuidBuyDetailActivity extends BaseActivity implements View.OnClickListener, ObservableWebView.OnScrollChangedCallback {

	private Intent intent;
	ObservableWebView webView;
	WebViewClient webViewClient = new GuidBuyDetailWebViewClient(this);
	WebChromeClient webChromeClient = new GuidBuyDetailChromeClient(this);
	View progressView;
	/**
	 * Gate for onScrollChanged: while true a scroll event may change the top bar, and it is
	 * cleared whenever the bar is shown or hidden.
	 */
	boolean topBarHandled = true;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidbuy_detail);
		
		intent = getIntent();
		setupTopBar();
		progressView = findViewById(R.id.guidbuy_progress);
		
		webView = (ObservableWebView) findViewById(R.id.webview);
		webView.setOnScrollChangedCallback(this);
		// Without a loadurl extra nothing is configured or loaded, so the web view stays blank.
		if(intent.hasExtra("loadurl")) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);//让WebView支持执行Javascript脚本功能
			webSettings.setSupportZoom(true);//支持缩放
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(webChromeClient);
			webView.loadUrl(intent.getStringExtra("loadurl"));
		}
	}
	
	private void setupTopBar() {
		((TextView)findViewById(R.id.topbar_name)).setText(intent.getStringExtra("title"));
		findViewById(R.id.topbar_back).setOnClickListener(this);
		findViewById(R.id.topbar_menu).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			AnimUtil.animateClick(v, new GuidBuyDetailBackListener(this));
			break;
		case R.id.topbar_menu:
			startRotateAnimation(v);
			break;
		}
	}

	/**
	 * Turns the view one full circle about its own centre in 600 ms, and the attached listener
	 * receives the animation's callbacks.
	 */
	private void startRotateAnimation(View view) {
		RotateAnimation anim = new RotateAnimation(0, 360, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(600);
		anim.setFillBefore(true);
		anim.setAnimationListener(new GuidBuyDetailMenuAnimationListener(this));
		view.startAnimation(anim);
	}
	
	/********* ObservableWebView的滑动接口方法 *********/
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(topBarHandled){
			View view = findViewById(R.id.topbar); 
			// t is the new vertical offset. Reaching 0 means the page is back at its top, so the
			// bar returns. Leaving 0 (for example oldt 0, t 40) hides it. Scrolls that start and
			// end below the top change nothing.
			if(t==0){
				topBarHandled = false;
				view.setVisibility(View.VISIBLE);
			}else if(oldt==0){
				topBarHandled = false;
				view.setVisibility(View.GONE);
			}
			// Posted on every gated event, even when neither branch ran, so
			// GuidBuyDetailScrollRunnable always runs 500 ms later.
			webView.postDelayed(new GuidBuyDetailScrollRunnable(this), 500);
		}
	}
	/********* END OF ObservableWebView滑动接口方法 *********/
	
	/** 按了返回键，返回到webview的上一页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Back with page history is consumed by stepping back one page. Otherwise, or if the
			// check throws, default handling runs and the activity can close.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		} catch (Exception e) {
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
