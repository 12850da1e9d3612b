package com.brivenor.courier.common.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Only the header row (type -100) gets a span other than 1, taken from layoutManager.getSpanCount().
 */
class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final ItemAdapter adapter;
    final GridLayoutManager layoutManager;

    GridSpanLookup(ItemAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    /**
     * Returns the number of span occupied by an item in the provided position.
     *
     * @param position The adapter position of the item
     * @return The number of spans occupied by the item at the provided position
     */
    @Override
    public int getSpanSize(int position) {
        return adapter.getItemViewType(position) == -100 ? layoutManager.getSpanCount() : 1;
    }
}
