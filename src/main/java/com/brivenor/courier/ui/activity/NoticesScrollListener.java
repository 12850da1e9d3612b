/*
 * Loads the next page of notices when scrolling settles with the list at its very top. This
 * requires the previous load to be finished and the server to have reported more pages.
 */
package com.brivenor.courier.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class NoticesScrollListener extends RecyclerView.OnScrollListener {
    final NoticesListActivity activity;

    NoticesScrollListener(NoticesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int index = linearLayoutManager.findFirstVisibleItemPosition();
            if (index == 0) {
                // A zero top for the first child means it is fully shown, not just partly visible
                // at position 0.
                if (recyclerView.getChildAt(0).getTop() == 0) {
                    // While loadFinished is false, repeated idle events add no extra requests.
                    if (activity.loadFinished) {
                        if (activity.hasMore) {
                            // The page number is advanced before loadPage so that the call sees
                            // the new value.
                            activity.page = activity.page + 1;
                            activity.loadPage();
                        }
                    }
                }
            }
        }
    }
}
