/*
 * Shows a list of couriers passed in through the launching intent, split into two groups at
 * startIndex, each group introduced by a header row, and opens a courier's details when a row is
 * tapped. The screening popup reports the chosen option back through onItemEvent, which rebuilds
 * displayList through filterCouriers; positions reported by onItemAction are read against that
 * same list, including the header rows. A one-time guide overlay is shown until tapped. Whether it
 * was dismissed is kept in the session preferences, and the back key closes it before leaving the
 * screen.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.listener.ItemEventListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.ui.dialog.ScreeningPopup;

import java.util.ArrayList;

/**
 * 小哥列表
 */
@SuppressLint("InflateParams")
public class CourierListActivity extends BaseActivity implements View.OnClickListener, ItemEventListener, ItemActionListener {

    /**
     * The list the adapter renders; filterCouriers clears and refills this same object instead of
     * replacing it, so the adapter built in initRecyclerView keeps seeing current data.
     */
    private ArrayList displayList = new ArrayList<>();
    /**
     * The full, unfiltered courier list from the intent; its first startIndex entries form the
     * leading group.
     */
    private ArrayList courierList = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * Number of leading entries in the first group. 0 means there is only one group, so only one
     * header is added.
     */
    private int startIndex = 0;
    /**
     * Starts at -1, which no caller passes, so the first filterCouriers(3) from onCreate is never
     * skipped as a repeat.
     */
    private int currentFilter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_recyceview);
        Intent intent = getIntent();
        courierList = (ArrayList) intent.getSerializableExtra("intentData");
        startIndex = intent.getIntExtra("intentIndex", 0);
        initTopBar();
        initRecyclerView();
        // Must run after initRecyclerView, because filterCouriers notifies the adapter and adds
        // header rows to it.
        filterCouriers(3); // 初始显示全部
        showGuideIfNeeded();
    }

    private void initTopBar() {
        TextView title = (TextView) mHolder.findView(R.id.topbar_name);
        title.setBackgroundResource(R.drawable.touming);
        title.setText("身边的小呗");
        ViewStub viewStub = (ViewStub) findViewById(R.id.topbar_viewstub_menu);
        viewStub.inflate();
        TextView filterBtn = (TextView) findViewById(R.id.topbar_menu);
        filterBtn.setText("筛选");
        filterBtn.setOnClickListener(this);
    }

    private void initRecyclerView() {
        mHolder.itemView.setBackgroundResource(R.mipmap.activity_bg);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(CourierListActivity.this));
        adapter = new ItemAdapter(CourierListActivity.this, displayList, R.layout.item_courier_list);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(CourierListActivity.this, false, true, false);
        // With no couriers, a full-width empty view with a part-time job prompt is added;
        // filterCouriers then returns early, so no group headers appear.
        if (courierList.size() == 0) {
            TextView empty = (TextView) View.inflate(this, R.layout.view_empty, null);
            empty.setTextColor(getResources().getColor(R.color.text_main_color));
            empty.setText("抱歉，本校暂未开通\n您可以点此兼职为小呗员");
            empty.setOnClickListener(this);
            adapter.addHeaderViewFullWidth(empty);
        }
    }
    private void showGuideIfNeeded() {
        // Only the presence of the key is checked, so the guide appears until pop_view is tapped
        // once.
        if(!mSession.getPrefs().contains("CourierList_pop")) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.placeorder_viewstub);
            viewStub.inflate();
            ImageView popView = (ImageView) findViewById(R.id.pop_view);
            popView.setImageResource(R.mipmap.guide_courier_list);
            popView.setOnClickListener(this);
            popView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored for every button handled here.
        if (!AppUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.topbar_menu:
                    ScreeningPopup screeningPopup = new ScreeningPopup(CourierListActivity.this, CourierListActivity.this);
                    screeningPopup.setAnimationStyle(R.style.PopupAnimation);
                    screeningPopup.showAtLocation(mHolder.itemView, Gravity.BOTTOM, 0, 0);
                    screeningPopup.update();
                    break;
                case R.id.view_empty:
                    app.openPartTimeJob();
                    break;
                case R.id.pop_view:
                    v.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = mSession.getPrefs().edit();
                    // The stored value is never read back; writing the key at all is what stops
                    // showGuideIfNeeded from showing the guide again.
                    editor.putInt("CourierList_pop", 0);
                    editor.commit();
                    break;
            }
        }
    }

    /**
     * 筛选小哥性别
     * @param type 0:筛选男小哥 1:筛选女小哥 其他:显示全部
     */
    private void filterCouriers(int type) {
        // Empty data or a repeat of the active filter does nothing, which also stops header rows
        // from being added twice for the same selection.
        if (courierList.size() == 0 || type == currentFilter) return;
        displayList.clear();
        int size = courierList.size();
        for (int i = 0; i < size; i++) {
            // Entries before startIndex are never filtered, so the first group keeps its size and
            // the second header still belongs at startIndex + 1. For example, with 5 couriers,
            // startIndex 2 and type 1, entries 0 and 1 are always kept and entries 2 to 4 only
            // when getGender() is 1.
            if (i < startIndex || (type != 0 && type != 1)) {
                displayList.add(courierList.get(i));
            } else {
                Courier courier = (Courier) courierList.get(i);
                if (courier.getGender() == type) {
                    displayList.add(courier);
                }
            }
        }
        adapter.notifyDataSetChanged();
        currentFilter = type;
        // Header rows are added after the data: one at position 0, whose text depends on whether a
        // first group exists.
        TextView topGroupView = (TextView) LayoutInflater.from(CourierListActivity.this).inflate(R.layout.item_courier_group, null);
        topGroupView.setText(startIndex == 0 ? "金牌小呗" : "官方");
        adapter.addItemView(0, topGroupView);
        if (startIndex > 0) {
            TextView goldGroupView = (TextView) LayoutInflater.from(CourierListActivity.this).inflate(R.layout.item_courier_group, null);
            goldGroupView.setText("金牌小呗");
            // The second header sits at startIndex + 1 because the first header already occupies
            // position 0, putting it right after the last entry of the first group.
            adapter.addItemView(startIndex + 1, goldGroupView);
        }
    }
    @Override
    public void onItemEvent(int componentID, int eventID, Object param) {
        // param carries the view id of the popup option the user picked; each id maps to a filter
        // type.
        switch ((Integer) param) {
            case R.id.screening_all:
                filterCouriers(3);// 显示全部
                break;
            case R.id.screening_male:
                filterCouriers(0);// 显示男
                break;
            case R.id.screening_female:
                filterCouriers(1); // 显示女
                break;
        }
    }

    @Override
    public void onItemAction(int what, int position, View v, Object object) {
        switch (what) {
            // Action code 2 opens the details of the courier in the tapped row.
            case 2:
                if (AppUtils.isFastClick()) return;
                // Position 0 and, when there are two groups, position startIndex + 1 are header
                // rows, so taps on them do nothing.
                if (position != 0 && (startIndex <= 0 || position != startIndex + 1)) {
                    Intent intent = new Intent(appContext, CourierDetailActivity.class);
                    // With startIndex 2, rows 1 and 2 get rank 0, row 3 is the second header, and
                    // rows 4 onward get rank 1. With startIndex 0 every courier row gets rank 1.
                    int rank = position <= startIndex ? 0 : 1;
                    Courier courier = (Courier) displayList.get(position);
                    courier.setRank(rank);
                    intent.putExtra("intentData", courier);
                    startActivity(intent);
                    break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes a visible guide overlay and consumes the event. It leaves the
        // screen only when no guide is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ImageView popView = ((ImageView) findViewById(R.id.pop_view));
            if (popView != null && popView.getVisibility() == View.VISIBLE) {
                popView.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
