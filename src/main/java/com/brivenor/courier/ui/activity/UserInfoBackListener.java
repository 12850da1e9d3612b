/*
 * Finishes UserInfoActivity on back only when hasUnsavedChanges returns false; when it returns
 * true, the activity stays open.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class UserInfoBackListener implements AnimUtil.AnimEndListener {
    final UserInfoActivity activity;

    UserInfoBackListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (!activity.hasUnsavedChanges()) {
            activity.finish();
        }
    }
}
