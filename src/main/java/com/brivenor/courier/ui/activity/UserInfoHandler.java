/*
 * Sequences UserInfoActivity's avatar steps by message. 0 shows the upload dialog, 1 starts the
 * image upload, and 2 passes cameraImageUri to openScreenshot once it is set.
 */
package com.brivenor.courier.ui.activity;

import android.os.Handler;
import android.os.Message;

class UserInfoHandler extends Handler {
    final UserInfoActivity activity;

    UserInfoHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.showUploadDialog();
                break;
            case 1:
                activity.uploadImage();
                break;
            case 2:
                // Message 2 polls every 100 ms while cameraImageUri is null. The poll has no retry
                // limit, so the URI has to be set for it to stop.
                if (activity.cameraImageUri != null) {
                    activity.openScreenshot(activity.cameraImageUri);
                } else {
                    // retry until the camera image is available
                    activity.handler.sendEmptyMessageDelayed(2, 100);
                }
                break;
        }
    }
}
