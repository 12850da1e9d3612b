/*
 * Drives SchoolFloorActivity's first display. what=0 hides the progress dialog, then shows either
 * the floors of a school passed in the launch intent or the filtered school list. what=1 falls
 * back to what=0 when no location is known.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

class SchoolFloorHandler extends Handler {
    final SchoolFloorActivity activity;

    SchoolFloorHandler(SchoolFloorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // With a "select_floor" extra, the view goes straight to the floor level. The
                // school comes from the extra, its floors are loaded, hierarchyView advances one
                // page and depth is raised by one to match.
                if (activity.launchIntent.hasExtra("select_floor")) {
                    activity.selectedSchool = activity.launchIntent.getStringExtra("select_floor");
                    activity.loadFloors(activity.selectedSchool);
                    activity.hierarchyView.showNext();
                    activity.depth++;
                    activity.hierarchyView.setVisibility(View.VISIBLE);
                } else {
                    activity.hierarchyView.setVisibility(View.VISIBLE);
                    activity.filterSchools();
                }
                break;
            case 1:
                // A null or empty locationInfo sends message 0 at once; otherwise nothing happens
                // here.
                if (TextUtils.isEmpty(activity.locationInfo)) {
                    activity.handler.sendEmptyMessage(0);
                }
                break;
        }
    }
}
