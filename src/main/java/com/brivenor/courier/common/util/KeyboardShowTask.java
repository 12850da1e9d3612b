/*
 * Timer task that shows or hides the soft keyboard for view when it runs;
 * KeyboardUtils.scheduleKeyboard creates it with a 100 ms delay, and it runs on the Timer's own
 * thread.
 */
package com.brivenor.courier.common.util;

import android.view.View;

import java.util.TimerTask;

final class KeyboardShowTask extends TimerTask {

    final boolean show;
    final View view;

    KeyboardShowTask(boolean show, View view) {
        this.show = show;
        this.view = view;
    }

    @Override
    public void run() {
        if (show) {
            KeyboardUtils.showKeyboard(view);
        } else {
            KeyboardUtils.hideKeyboard(view);
        }
    }

}
