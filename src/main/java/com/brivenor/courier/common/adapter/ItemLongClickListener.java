/*
 * Reports a long press on a row as action 3, with the header-corrected data index and no data
 * object.
 */
package com.brivenor.courier.common.adapter;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final ItemAdapter adapter;
    final ItemViewHolder holder;

    ItemLongClickListener(ItemAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        int index = holder.getLayoutPosition();
        // 如果有Header的情况
        int position = adapter.headerView != null ? index - 1 : index;
        // 动作3：长按
        adapter.itemListener.onItemAction(3,
                position, holder.itemView, null);
        // Returning false leaves the long press unconsumed, so the click listener may still fire.
        return false;
    }
}
