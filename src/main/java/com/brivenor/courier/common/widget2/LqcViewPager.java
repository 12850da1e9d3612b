/*
 * A plain ViewPager subclass that adds nothing beyond the constructor layouts inflate it with.
 */
package com.brivenor.courier.common.widget2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图ViewPager
 */
public class LqcViewPager extends ViewPager {

    public LqcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
