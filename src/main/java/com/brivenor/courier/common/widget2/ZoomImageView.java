/*
 * Shows an image through its own matrix. Pinches scale about the focus, drags pan only while the
 * image is enlarged, and a confirmed tap goes to the listener. scale is the product of all pinch
 * factors since the last fit, and fitCenter resets both the matrix and scale. Lifting the finger
 * below full size either dismisses or refits.
 */
package com.brivenor.courier.common.widget2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片：双指缩放，放大后拖动，单击回调，缩小到原图七成以下松手则关闭
 */
public class ZoomImageView extends ImageView {

    public interface ZoomImageClickListener {
        void onZoomImageClick();

        void onZoomImageDismiss();
    }

    private ZoomImageClickListener listener;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Each factor multiplies into scale: pinching 1.5 and then 0.6 gives 0.9.
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onZoomImageClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // The scroll distances point opposite to the finger's motion, so negating them
                    // makes the image follow the finger.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    public void setZoomImageClickListener(ZoomImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only setImageBitmap and size changes refit; the other setters keep the current matrix.
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        // Without a drawable, or before layout, there is nothing to fit. onSizeChanged calls again
        // once the width is known.
        if (d == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
            new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors get every event, so one gesture can scale and pan at the same time.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时拖动图片，不翻页
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && scale < 1f) {
            // On release below full size, a scale of 0.6 calls onZoomImageDismiss and 0.85 snaps
            // back to fit. With no listener the image always snaps back.
            if (scale < 0.7f && listener != null) {
                listener.onZoomImageDismiss();
            } else {
                fitCenter();
            }
        }
        // Returning true keeps the whole gesture in this view.
        return true;
    }
}
