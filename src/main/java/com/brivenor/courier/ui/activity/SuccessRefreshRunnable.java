package com.brivenor.courier.ui.activity;

/**
 * Lets requestGiveChit run later, from whatever posts this task.
 */
class SuccessRefreshRunnable implements Runnable {
    final SuccessActivity activity;

    SuccessRefreshRunnable(SuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestGiveChit();
    }
}
