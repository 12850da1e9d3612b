package com.brivenor.courier.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Scrolling picker: five rows of the adapter's items, the current one in the middle between two
 * lines, changed by vertical drag and fling.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker tracker;
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    /** Pixels the rows are moved from the rest position; positive is downwards. */
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int itemHeight() {
        return (int) (paint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float center = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, paint);
        canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, paint);
        if (adapter == null) {
            return;
        }
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index >= 0 && index < adapter.getItemsCount()) {
                paint.setColor(i == 0 ? Color.parseColor("#263238") : Color.parseColor("#9e9e9e"));
                canvas.drawText(adapter.getItemText(index), getWidth() / 2f, center + i * h + offset - textOffset, paint);
            }
        }
    }

    /** Moves the rows by dy; true when stopped at the first or last item. */
    private boolean scrollBy(float dy) {
        int h = itemHeight();
        int last = adapter == null ? 0 : adapter.getItemsCount() - 1;
        offset += dy;
        while (offset > h / 2f && currentItem > 0) {
            offset -= h;
            currentItem--;
        }
        while (offset < -h / 2f && currentItem < last) {
            offset += h;
            currentItem++;
        }
        boolean atEnd = (currentItem == 0 && offset > 0) || (currentItem == last && offset < 0);
        if (atEnd) {
            offset = 0;
        }
        invalidate();
        return atEnd;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                lastY = 0;
                scroller.fling(0, 0, 0, (int) tracker.getYVelocity(), 0, 0, -100000, 100000);
                tracker.recycle();
                tracker = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBy(scroller.getCurrY() - lastY)) {
                scroller.forceFinished(true);
            }
            lastY = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (offset != 0 && tracker == null) {
            offset = 0;
            invalidate();
        }
    }
}
