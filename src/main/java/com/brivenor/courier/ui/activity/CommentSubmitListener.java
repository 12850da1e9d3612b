/*
 * Calls CommentActivity.submitComment once the AnimUtil animation on the tapped view ends, so
 * submission follows the visual feedback.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class CommentSubmitListener implements AnimUtil.AnimEndListener {
    final CommentActivity activity;

    CommentSubmitListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        activity.submitComment();
    }
}
