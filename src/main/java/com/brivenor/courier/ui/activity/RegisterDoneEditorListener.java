/*
 * On the keyboard's Done action or an Enter key, asks RegisterActivity to check the password. It
 * does this only when AppUtils.isFastClick does not flag a rapid repeat.
 */
package com.brivenor.courier.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivenor.courier.common.util.AppUtils;

class RegisterDoneEditorListener implements TextView.OnEditorActionListener {
    final RegisterActivity activity;

    RegisterDoneEditorListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if ((actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                && !AppUtils.isFastClick()) {
            activity.checkPassword();
            // A handled action returns true so the editor does nothing more; anything else returns
            // false.
            return true;
        }
        return false;
    }
}
