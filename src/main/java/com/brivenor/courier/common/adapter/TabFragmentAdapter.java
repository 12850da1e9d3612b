/*
 * Serves pager pages straight from a list the caller owns. The reference is kept, not copied, and
 * the list's size gives the page count.
 */
package com.brivenor.courier.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, in list order.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List fragments;

    public TabFragmentAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is raw, so an element that is not a Fragment fails here with a
        // ClassCastException.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
