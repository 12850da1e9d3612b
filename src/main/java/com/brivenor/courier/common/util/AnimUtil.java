package com.brivenor.courier.common.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Holds two one-shot view animations: a press bounce and a fade-in.
 */
public class AnimUtil {

    public interface AnimEndListener {
        void animEnd(View view);
    }

    /**
     * Press animation: the view shrinks to 90% and back in 160 ms, then listener.animEnd(view).
     */
    public static void animateClick(final View view, final AnimEndListener listener) {
        // Pivots at half of the view's own width and height, so the view shrinks toward its
        // centre.
        ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(80);
        anim.setRepeatCount(1);
        // One repeat in REVERSE mode plays the shrink backwards, so the view ends at full size.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // listener is required, and it runs only after the reversed repeat has finished.
                listener.animEnd(view);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Fades a freshly loaded image in.
     */
    public static void playAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        // No fill is set, since the end alpha of 1 matches the view's normal look.
        anim.setDuration(300);
        view.startAnimation(anim);
    }
}
