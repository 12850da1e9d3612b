/*
 * Draws the crop box as a white outline. The drawable's bounds are the box, so moving or resizing
 * it is a setBounds call, and the four getters read it back.
 */
package com.brivenor.courier.common.screenshots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 剪切框: a white frame drawn on its bounds, which are the crop box.
 */
public class CropOverlay extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropOverlay(Context context) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of one density unit is 1 dp, e.g. 3 px at density 3. The stroke is
        // centred on the bounds, so half of it falls outside the box.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    public int getBoxLeft() {
        return getBounds().left;
    }

    public int getBoxTop() {
        return getBounds().top;
    }

    public int getBoxRight() {
        return getBounds().right;
    }

    public int getBoxBottom() {
        return getBounds().bottom;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the outline is painted and the inside shows through.
        return PixelFormat.TRANSLUCENT;
    }
}
