/*
 * Hosts a web page in a WebView and lets the page hand share material back to native code. The
 * page is loaded with the session cookie as a query parameter. JavaScript calling
 * android.callAndroidMethod(title, tips, image, url) stores a ShareInfo and sends message 0. The
 * handler then downloads the image behind a loading dialog, builds ShareParams on success and
 * sends message 1, which shows the share popup at the bottom. Back walks web history before
 * finishing, and finish drops pending messages.
 */
package com.brivenor.courier.ui.confusion;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.ShareInfo;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.ui.dialog.SharePopup;
import com.brivenor.courier.wxapi.ShareParams;

/**
 * 推荐有奖
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class RecommendedActivity extends BaseActivity implements View.OnClickListener {
    // 分享素材
    ShareInfo mShare;
    // Stays null until an image download succeeds; message 1 refuses to share while it is null.
    ShareParams shareMsg;
    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_webview);

        initTopBar();
        webview = (WebView) findViewById(R.id.webview);
        // This must come after webview is assigned. The two client fields are already set, because
        // instance field initializers run before onCreate.
        webViewSetting();
    }

    /**
     * 配置WebView
     */
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting() {
        WebSettings webSettings = webview.getSettings();
        // 是否支持js
        webSettings.setJavaScriptEnabled(true);
        // 默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 是否支持缩放
        webSettings.setSupportZoom(true);
        // 是否启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // 是否启用地理定位
        webSettings.setGeolocationEnabled(false);
        // 在当前WebView中打开链接
        webview.setWebViewClient(webViewClient);
        // The chrome client only reports alerts; everything else keeps WebChromeClient's default
        // behaviour.
        webview.setWebChromeClient(webChromeClient);

        // 加载服务器资源
        String url = "https://server.example/app5/recommend?cookie=" + mSession.getCookie();
        // The cookie is appended as-is, so an empty session cookie still loads the page with an
        // empty parameter.
        webview.loadUrl(url);

        // js跟android互相调用的类
        webview.addJavascriptInterface(new HtmlToNative(), "android");
    }

    /**
     * js跟android互相调用的类
     * 1.webview.addJavascriptInterface(new HtmlToNative(), "android");
     * 2.@JavascriptInterface
     */
    public class HtmlToNative {
        @JavascriptInterface
        public void callAndroidMethod() {
            // Test overload taking no arguments; the page picks it by calling with zero arguments.
            AppUtils.showShortToast(appContext, "从html5来的点击事件");
        }

        /**
         * 从html这边获取到分享素材
         */
        @JavascriptInterface
        public void callAndroidMethod(String title, String tips, String image, String url) {
            // JavaScript interface methods run on a WebView background thread. Sending message 0
            // moves the download and dialog work onto the main-thread handler.
            mShare = new ShareInfo(title, tips, image, url);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 重写点击事件
     */
    WebViewClient webViewClient = new WebViewClient() {

        // Every navigation is reloaded inside this same WebView; returning true tells the WebView
        // the URL has been handled.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Alerts are reported as an event, then handled by the default implementation.
            AppUtils.reportEvent("url=" + url, "message=" + message);
            return super.onJsAlert(view, url, message, result);
        }
    };

    /**
     * 初始化顶栏
     */
    private void initTopBar() {
        TextView topbar_name = (TextView) findViewById(R.id.topbar_name);
        topbar_name.setText("推荐有奖");

        // 标题-返回
        findViewById(R.id.topbar_back).setOnClickListener(this);

        // menu
        ViewStub viewStub = (ViewStub) mHolder.findView(R.id.topbar_viewstub_menuimg);
        // The menu image view exists only after the stub is inflated, so pop_view must be looked
        // up after this call.
        viewStub.inflate();

        ImageView popView = (ImageView) findViewById(R.id.pop_view);
        popView.setScaleType(ImageView.ScaleType.CENTER);
        popView.setImageResource(R.mipmap.close_icon);
        popView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back:
                // The back button walks the page history first and closes the screen only when
                // there is nothing to go back to.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.pop_view:
                // The close icon finishes the activity only after its click animation completes.
                AnimUtil.animateClick(view, new AnimUtil.AnimEndListener() {
                    @Override
                    public void animEnd(View view) {
                        finish();
                    }
                });
                break;
        }
    }

    // Created during construction on the main thread, so it handles messages on the main looper;
    // it serves as the route between JavaScript, the download callbacks and the UI.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading dialog is dismissed in both download callbacks, whichever one
                    // fires.
                    final ProgressDialog dialog = LoadingDialog.show(RecommendedActivity.this);

                    ImageDownloader.getInstance(appContext).download(new ImageDownloader.DownloadListener() {
                        @Override
                        public void onDownLoadSuccess(int uniqueId, String filePath) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            try {
                                // A file path under /data shows a toast and returns before
                                // shareMsg is set, so no popup is shown.
                                if (filePath.startsWith("/data")) {
                                    AppUtils.showLongToast(appContext, "外置存储不可读");
                                    return;
                                }
                                // Any exception while building the parameters is reported as an
                                // event, and no popup follows.
                                shareMsg = new ShareParams(mShare.getUrl(), mShare.getTitle(), mShare.getTips(), filePath);
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                AppUtils.reportEvent("下载分享素材失败", e.toString());
                            }
                        }

                        @Override
                        public void onDownLoadFail(int uniqueId, String reason) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            AppUtils.showLongToast(appContext, "获取分享素材失败");
                            AppUtils.reportEvent("下载分享素材失败", reason);
                        }
                    }, (int) System.currentTimeMillis(), mShare.getImageUrl());

                    break;
                case 1:
                    // Guards a message 1 that arrives without a successful download.
                    if (shareMsg == null) {
                        AppUtils.showLongToast(appContext, "分享的数据不正确");
                        return;
                    }

                    SharePopup sharePopup = new SharePopup(RecommendedActivity.this, shareMsg, 0);
                    sharePopup.setAnimationStyle(R.style.PopupAnimation);
                    // The popup slides in anchored to the bottom of the holder's root view.
                    sharePopup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                    sharePopup.update();
                    break;
            }
        }
    };

    @Override
    public void finish() {
        // Clearing queued messages first stops a pending 0 or 1 from opening a dialog or popup for
        // a closing screen.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    /**
     * 在结束的时候调用WebView的destroy
     */
    @Override
    protected void onDestroy() {
        // The null check covers destruction before onCreate has assigned the WebView.
        if (webview != null)
            webview.destroy();
        super.onDestroy();

    }

}
