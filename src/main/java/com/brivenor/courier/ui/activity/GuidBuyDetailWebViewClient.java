/*
 * WebViewClient with no overrides; installing any client keeps link loads in the web view. The
 * activity argument is ignored.
 */
package com.brivenor.courier.ui.activity;

import android.webkit.WebViewClient;

/**
 * Keeps the pages' links in this web view, so Back can walk them.
 */
class GuidBuyDetailWebViewClient extends WebViewClient {

	GuidBuyDetailWebViewClient(GuidBuyDetailActivity activity) {
	}
}
