/*
 * Submits the login from the keyboard. On Done or Enter, and when the press is not a fast repeat,
 * it validates the input, strips dashes from the phone number and calls login.
 */
package com.brivenor.courier.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivenor.courier.common.util.AppUtils;

class LoginSubmitEditorListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginSubmitEditorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ((actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                && !AppUtils.isFastClick()) {
            if (activity.validateInput()) {
                // Removing dashes turns input such as 138-0000-0000 into 13800000000 before login
                // reads activity.phone.
                activity.phone = activity.phone.replace("-", "");
                activity.login();
            }
            // The event is consumed even when validation fails, so the keyboard action goes no
            // further.
            return true;
        }
        return false;
    }
}
