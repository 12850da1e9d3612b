/*
 * A Runnable whose only work is calling MainActivity.resetRings, so the reset can be posted or
 * delayed.
 */
package com.brivenor.courier.ui.activity;

class ShowRadarRunnable implements Runnable {
    final MainActivity activity;

    ShowRadarRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resetRings();
    }
}
