/*
 * Reports a tap on a bound row to the adapter's ItemActionListener as action 2. The holder's
 * layout position is turned into a data index by dropping the header slot, and no data object is
 * passed.
 */
package com.brivenor.courier.common.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ItemAdapter adapter;
    final ItemViewHolder holder;

    ItemClickListener(ItemAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int index = holder.getLayoutPosition();
        // 如果有Header的情况
        int position = adapter.headerView != null ? index - 1 : index;
        // 动作2：单击
        adapter.itemListener.onItemAction(2,
                position, holder.itemView, null);
    }
}
