/*
 * Performs one tick of the verification-code countdown. It carries the seconds left, and on zero
 * it restores the send-code view; otherwise it passes one second fewer to
 * RegisterActivity.startCountdown.
 */
package com.brivenor.courier.ui.activity;

import com.brivenor.courier.R;

class CountdownRunnable implements Runnable {
    final RegisterActivity activity;
    final int remainingSeconds;

    CountdownRunnable(RegisterActivity activity, int remainingSeconds) {
        this.activity = activity;
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public void run() {
        if (remainingSeconds == 0) {
            // Making the view clickable again allows a new code request, and its label goes back
            // to the default text.
            activity.sendCodeView.setClickable(true);
            activity.sendCodeView.setText(activity.getString(R.string.get_verification_code));
        } else {
            activity.startCountdown(remainingSeconds - 1);
        }
    }
}
