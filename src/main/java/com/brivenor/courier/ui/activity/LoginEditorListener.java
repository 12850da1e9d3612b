/*
 * Moves focus from the edited field to the password field on the keyboard's Next action or an
 * Enter key, unless AppUtils.isFastClick reports a rapid repeat.
 */
package com.brivenor.courier.ui.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.KeyboardUtils;

class LoginEditorListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // keyEvent is null for plain IME actions, hence the check. Returning true consumes the
        // event, and returning false lets default handling run.
        if ((actionId == EditorInfo.IME_ACTION_NEXT || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                && !AppUtils.isFastClick()) {
            activity.passwordInput.requestFocus();
            KeyboardUtils.scheduleKeyboard(activity.passwordInput, true);
            // The cursor is put after the existing text, e.g. at index 6 for six characters, so
            // typing continues at the end.
            activity.passwordInput.setSelection(activity.passwordInput.getText().length());
            return true;
        }
        return false;
    }
}
