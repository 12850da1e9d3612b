/*
 * Mirrors the page state of WebViewActivity's web view into its title view and a progress strip.
 * JavaScript alerts are left to the default WebChromeClient behavior.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        activity.titleView.setText(title);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if (progress == 100) {
            activity.progressView.setVisibility(View.GONE);
        } else {
            activity.progressView.setVisibility(View.VISIBLE);
            // The strip's width is the screen width scaled by the progress percent, e.g. 1080 px
            // at 40 gives 432 px. Multiplying before the integer division keeps small values from
            // dropping to zero.
            activity.progressView.getLayoutParams().width = activity.mSession.getScreenWidth() * progress / 100;
            activity.progressView.requestLayout();
        }
        super.onProgressChanged(webView, progress);
    }
}
