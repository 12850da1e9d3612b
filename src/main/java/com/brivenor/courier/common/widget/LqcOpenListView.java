/*
 * A ListView that measures itself at the full height of all its rows, so an enclosing scroll
 * container scrolls it instead of the list scrolling itself.
 */
package com.brivenor.courier.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开、自身不滚动的列表
 */
public class LqcOpenListView extends ListView {

	public LqcOpenListView(Context context) {
		super(context);
	}

	public LqcOpenListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LqcOpenListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits:
		// Integer.MAX_VALUE >> 2 is 536870911, and AT_MOST lets the rows take what they need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
