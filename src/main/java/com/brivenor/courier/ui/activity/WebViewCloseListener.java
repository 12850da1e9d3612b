/*
 * Finishes WebViewActivity at once when the close view's animation ends, without stepping back
 * through web history.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class WebViewCloseListener implements AnimUtil.AnimEndListener {
    final WebViewActivity activity;

    WebViewCloseListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        activity.finish();
    }
}
