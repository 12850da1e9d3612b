/*
 * Tracks MainActivity's transition animation: inTransition stays true from start to end. At the
 * end, the radar scan is torn down and the normal main screen is restored.
 */
package com.brivenor.courier.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.brivenor.courier.R;

class MainAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    MainAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.inTransition = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.inTransition = false;
        // Clearing radarTopView and hiding radarScanning while showing radarCenter returns the
        // radar to its idle look. The top bar, menu bar and main_shool views reappear, and
        // main_showinfo is hidden.
        activity.radarTopView.removeAllViews();
        activity.radarScanning.setVisibility(View.GONE);
        activity.radarCenter.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main_topbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main_menubar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main_shool).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.main_showinfo).setVisibility(View.GONE);
    }
}
