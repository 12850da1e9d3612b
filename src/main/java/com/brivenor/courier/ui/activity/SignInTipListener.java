/*
 * Shows the sign-in rule text in a centered SignRulePopup once the tip view's animation ends. It
 * does nothing while goldRule is null or empty.
 */
package com.brivenor.courier.ui.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.ui.dialog.SignRulePopup;

class SignInTipListener implements AnimUtil.AnimEndListener {
    final SignInActivity activity;

    SignInTipListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void animEnd(View view) {
        if (TextUtils.isEmpty(activity.goldRule)) {
            return;
        }
        SignRulePopup popup = new SignRulePopup(activity, activity.goldRule);
        popup.setAnimationStyle(R.style.PopupAnimation);
        // The popup uses mHolder.itemView's window, so that view must already be attached. Offsets
        // of 0,0 keep it at the exact center.
        popup.showAtLocation(activity.mHolder.itemView, Gravity.CENTER, 0, 0);
        popup.update();
    }
}
