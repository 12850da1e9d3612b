/*
 * Runnable that calls SuccessActivity.requestGiveChit when it is run.
 */
package com.brivenor.courier.ui.activity;

/**
 * Lets requestGiveChit run later, from whatever posts this task.
 */
class SuccessGiveChitRunnable implements Runnable {
    final SuccessActivity activity;

    SuccessGiveChitRunnable(SuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestGiveChit();
    }
}
