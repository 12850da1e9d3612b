/*
 * Acts only when the radar animation ends: it switches the main screen from its idle layout to the
 * results layout. The centre, centre point and menu bar are removed, the info panel is shown,
 * main_shool is hidden, and showRings starts the ring display.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.brivenor.courier.R;

class RadarAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    RadarAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.radarCenter.setVisibility(View.GONE);
        activity.findViewById(R.id.main_radar_centerpoint).setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the top bar's space, so the layout below does not shift
        // up.
        activity.findViewById(R.id.main_topbar).setVisibility(View.INVISIBLE);

        // hide menu bar
        activity.findViewById(R.id.main_menubar).setVisibility(View.GONE);

        activity.findViewById(R.id.main_showinfo).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main_shool).setVisibility(View.GONE);
        activity.showRings();
    }
}
