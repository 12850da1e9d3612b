/*
 * Lets the image view be dragged within fixed margins of the screen and, after a real drag, snaps
 * it to the nearer side with a short slide. Presses that move less than 10 px fall through to
 * ImageView's own handling, so clicks still work.
 */
package com.brivenor.courier.common.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brivenor.courier.AppPrefs;

/**
 * 拖动图片
 */
public class LqcDragImageView extends ImageView {

    /**
     * Touch point in view coordinates, set on press and kept through the drag.
     */
    private int lastX = 0;
    private int lastY = 0;
    /** Position of the view when the press began. */
    private int downLeft, downTop;
    /**
     * True once the view was dragged more than 10 px from where the press began. On release it
     * makes the view snap to a side and consumes the event instead of passing it on as a click.
     */
    private boolean dragged;

    public LqcDragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LqcDragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:// 按下
                lastX = x;
                lastY = y;
                downLeft = getLeft();
                downTop = getTop();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - lastX;
                int dy = y - lastY;
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = left + getWidth();
                int bottom = top + getHeight();
                if (dx != 0 || dy != 0) {
                    AppPrefs prefs = AppPrefs.getInstance(getContext());
                    int statusBarHeight = 100;
                    // Moves apply only while the view stays more than 20 px from the left and top,
                    // at least 20 px from the right and 100 px from the bottom of the screen size
                    // held by AppPrefs. A move that breaks this is dropped and the view stays put.
                    if (left > 20 && top > 20 && right <= prefs.getScreenWidth() - 20
                        && bottom <= prefs.getScreenHeight() - statusBarHeight) {
                        this.layout(left, top, right, bottom);
                        // x - dx equals the old lastX: the view moved by the same dx, so the
                        // finger is again at that spot in view coordinates.
                        lastX = x - dx;
                        lastY = y - dy;
                        if (Math.abs(left - downLeft) > 10 || Math.abs(top - downTop) > 10) {
                            dragged = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    dragged = false;
                    int screenWidth = AppPrefs.getInstance(getContext()).getScreenWidth();
                    int translateX;//弹回的动画距离
                    int oldLeft = getLeft();
                    // Example: screen 1080 and view 120 wide give a threshold of 480. A view at
                    // left 300 is laid out at 20, and the animation starts 280 px to the right,
                    // sliding it in from where it was released.
                    if (oldLeft < (screenWidth - getWidth()) / 2) {//左侧弹回
                        left = 20;
                        right = left + getWidth();
                        translateX = oldLeft - left;
                    } else {//右侧弹回
                        right = screenWidth - 20;
                        left = right - getWidth();
                        translateX = oldLeft - left;
                    }
                    this.layout(left, getTop(), right, getBottom());
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, translateX,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillBefore(true);
                    startAnimation(translateAnimation);
                    // Returning true keeps the release from reaching ImageView, so a drag does not
                    // count as a click.
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }
}
