/*
 * Sets the button's top margin so that it sits at the bottom of the screen. It reads measured
 * heights, so it has to run after the views have been laid out.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class LoginLayoutRunnable implements Runnable {
    final LoginActivity activity;
    final Button button;

    LoginLayoutRunnable(LoginActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void run() {
        View container = (View) button.getParent();
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) button.getLayoutParams();
        // push the button down to the bottom of the screen
        layoutParams.topMargin =
                activity.mSession.getScreenHeight() - container.getHeight() - button.getHeight();
        // For example, a 1920 px screen, a 600 px parent and a 120 px button give a 1200 px
        // margin; setLayoutParams then applies it.
        button.setLayoutParams(layoutParams);
    }
}
