/*
 * Sends the sign-in request when SignInActivity has no lastMessage, passing the activity and
 * ApiActions.signIn to a new HttpRequester. Otherwise it only shows that message as a toast.
 */
package com.brivenor.courier.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

class SignInClickListener implements AnimUtil.AnimEndListener {
    final SignInActivity activity;

    SignInClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        // A non-empty lastMessage blocks the request, so it has to be cleared before another
        // sign-in can go out.
        if (TextUtils.isEmpty(activity.lastMessage)) {
            new HttpRequester(activity.appContext).send(activity, ApiActions.signIn);
        } else {
            AppUtils.showShortToast(activity.appContext, activity.lastMessage);
        }
    }
}
