/*
 * WebViewClient for WebViewActivity that decides per URL whether the web view or another app opens
 * it.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web links stay in the web view; other schemes (tel:, mailto:, ...) go to the app that handles them.
 */
class WebPageClient extends WebViewClient {
    final WebViewActivity activity;

    WebPageClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test also matches https; returning false lets the web view load the page
        // itself.
        if (url.startsWith("http")) {
            return false;
        }
        try {
            // With no app for the scheme, startActivity throws and the error is only printed; true
            // is returned either way, so the web view never loads such URLs.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
