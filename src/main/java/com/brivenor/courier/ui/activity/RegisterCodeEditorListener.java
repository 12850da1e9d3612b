/*
 * On the keyboard's Next action or an Enter key, asks RegisterActivity to check the entered
 * verification code. It does this only when AppUtils.isFastClick does not report a rapid repeat.
 */
package com.brivenor.courier.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivenor.courier.common.util.AppUtils;

class RegisterCodeEditorListener implements TextView.OnEditorActionListener {
    final RegisterActivity activity;

    RegisterCodeEditorListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ((actionId == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                && !AppUtils.isFastClick()) {
            activity.checkVerifyCode();
            // Returning true consumes the action, while false leaves other actions to the editor's
            // default handling.
            return true;
        }
        return false;
    }
}
