/*
 * Closes the school and floor picker in steps. It tries goBack first, then showSelectDialog, and
 * finishes the activity only when both return false.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;

import com.brivenor.courier.common.util.AnimUtil;

class SchoolFloorCloseListener implements AnimUtil.AnimEndListener {
    final SchoolFloorActivity activity;

    SchoolFloorCloseListener(SchoolFloorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (!activity.goBack() && !activity.showSelectDialog()) {
            activity.finish();
        }
    }
}
