/*
 * Shows a list of ready-made Views as ViewPager pages and keeps a RadioGroup indicator in step
 * with the current page. Each list item is its own page object, so isViewFromObject compares by
 * identity. instantiateItem attaches the stored View to the container, and destroyItem detaches
 * it. After every update pass, finishUpdate checks the radio button at the current page's index.
 */
package com.brivenor.courier.common.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List items;
    private RadioGroup indicator;

    public BannerPagerAdapter(List items, RadioGroup indicator) {
        this.items = items;
        this.indicator = indicator;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position >= 0 && position < items.size() && position < container.getChildCount()) {
            container.removeView((View) items.get(position));
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position >= 0 && position < items.size()) {
            View view = (View) items.get(position);
            // A View can have only one parent, so it is added only while detached; a page that is
            // still attached is returned as it is.
            if (view.getParent() == null) {
                container.addView(view, 0);
            }
            return items.get(position);
        } else {
            // An out-of-range position gets an empty ImageView, so the pager still receives a page
            // object.
            ImageView imageView = new ImageView(indicator.getContext());
            container.addView(imageView, 0);
            return imageView;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (indicator != null) {
            try {
                // Assumes the container is the ViewPager. A failed cast or a child that is not a
                // RadioButton lands in the catch, which only prints the trace.
                int current = ((ViewPager) container).getCurrentItem();
                if (current < indicator.getChildCount()) {
                    ((RadioButton) indicator.getChildAt(current)).setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
