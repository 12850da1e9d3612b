/*
 * Reacts to the result of a profile picture upload for UserInfoActivity. Both overloads of a close
 * the upload dialog if it is showing. The three-argument one then reports success and records the
 * new image. The one that also receives a Throwable only shows a failure toast.
 */
package com.brivenor.courier.ui.activity;

import org.apache.http.Header;

import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;

class AvatarUploadResponseHandler extends com.b.a.a.f {
    final UserInfoActivity activity;

    AvatarUploadResponseHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody) {
        if (activity.uploadDialog != null && activity.uploadDialog.isShowing()) {
            activity.uploadDialog.dismiss();
        }
        AppUtils.showLongToast(activity.appContext, "修改头像成功！");
        // The session stores the local imagePath as the head image URL, and the same path is
        // loaded as a circular image into headerIcon.
        activity.mSession.setHeadImgUrl(activity.imagePath);
        ImageUtils.loadCircleImage(activity.imagePath, activity.headerIcon);
    }

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (activity.uploadDialog != null && activity.uploadDialog.isShowing()) {
            activity.uploadDialog.dismiss();
        }
        AppUtils.showLongToast(activity.appContext, "修改头像失败,请重试");
    }
}
