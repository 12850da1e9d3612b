/*
 * Reports each scroll change of the WebView to one optional listener, after the view's own
 * handling.
 */
package com.brivenor.courier.common.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滑动的WebView
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedCallback callback;

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        // A new callback replaces the last one, and null turns reporting off.
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
            // Forwards the new and old scroll offsets exactly as the view received them.
            callback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
