/*
 * Draws one divider drawable under every visible child, and in grids also to its right.
 * getItemOffsets reserves exactly that space, so the bands never cover the items.
 */
package com.brivenor.courier.common.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：每项下方画一条，网格中右侧也画一条
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerDecoration(Context context, int drawableRes) {
        divider = context.getResources().getDrawable(drawableRes);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The intrinsic height sets the thickness of both the horizontal and the vertical band.
        int size = divider.getIntrinsicHeight();
        boolean grid = parent.getLayoutManager() instanceof GridLayoutManager;
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            // In a grid the bottom band runs past the right edge by size to fill the corner where
            // it meets the right band. With a 2 px divider and a child at 0..100 by 0..50, it
            // covers 0..102 by 50..52.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + (grid ? size : 0), child.getBottom() + size);
            divider.draw(c);
            if (grid) {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size = divider.getIntrinsicHeight();
        // Only the right and bottom sides get space, matching where onDraw paints.
        outRect.set(0, 0, parent.getLayoutManager() instanceof GridLayoutManager ? size : 0, size);
    }
}
