/*
 * Shows order records in a pull-to-refresh list. A header pull asks OrderRecordActivity to load
 * orders, and the loaded list comes back through showRecords. scheduleRefresh posts a
 * DelayedRefreshTask after 200 ms, and showRecords cancels any pending task before replacing the
 * records, so the refreshing header appears only for slower loads. Tapping a record opens
 * OrderDetailActivity with that Order.
 */
package com.brivenor.courier.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.courier.R;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.base.BaseFragment;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.widget2.LqcRefreshLoadView;
import com.brivenor.courier.ui.activity.OrderDetailActivity;
import com.brivenor.courier.ui.activity.OrderRecordActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RecordListFragment extends BaseFragment implements ItemActionListener, LqcRefreshLoadView.RefreshListener {
    /**
     * Package-visible so DelayedRefreshTask can set it refreshing.
     */
    LqcRefreshLoadView refreshView;
    private ItemAdapter adapter;
    /**
     * Backing list of the adapter; its items are cast to Order in onItemAction.
     */
    private ArrayList records = new ArrayList();
    /**
     * Used only for the delayed refresh task, so showRecords can clear everything pending on it.
     */
    private Handler handler = new Handler();

    public RecordListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.refresh_recyclerview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshView = (LqcRefreshLoadView)viewFinder.findView(R.id.lqcrefreshloadview);
        refreshView.setRefreshListener(this, true, false);
        RecyclerView recyclerview = (RecyclerView)viewFinder.findView(R.id.recyclerview);
        recyclerview.addItemDecoration(new DividerDecoration(activity, R.drawable.divider));
        recyclerview.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ItemAdapter(activity, records, R.layout.item_takehelp_record);
        recyclerview.setAdapter(adapter);
        adapter.setItemListener(this, false, true, false);
    }

    @Override
    public void onHeaderRefresh() {
        ((OrderRecordActivity)activity).loadOrders();
    }

    @Override
    public void onFooterRefresh() {
    }

    /**
     * After 200 ms the header is shown refreshing, unless the records arrive first.
     */
    public void scheduleRefresh() {
        handler.postDelayed(new DelayedRefreshTask(this), 200L);
    }

    public void showRecords(ArrayList orders) {
        // Passing null removes every pending callback and message, including a not-yet-run
        // DelayedRefreshTask.
        handler.removeCallbacksAndMessages(null);
        refreshView.resetHeader();
        records.clear();
        records.addAll(orders);
        adapter.notifyDataSetChanged();
        // An empty result shows the empty-view header; a non-empty one removes it, so an empty
        // view from an earlier load does not linger.
        if(records.size() == 0)
        {
            adapter.addHeaderView(View.inflate(activity, R.layout.view_empty, null));
            return;
        } else
        {
            adapter.removeHeaderView();
            return;
        }
    }

    @Override
    public void onItemAction(int action, int position, View view, Object data)
    {
        // Only action 2 on an in-range position opens a record.
        if(action != 2 || position < 0 || position >= records.size())
            return;
        Order order = (Order)records.get(position);
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // The order is passed under the key "intentData".
        intent.putExtra("intentData", order);
        activity.startActivity(intent);
        return;
    }
}
