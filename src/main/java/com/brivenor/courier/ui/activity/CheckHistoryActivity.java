/*
 * Shows order history as three OrderListFragment pages in a ViewPager, created with the values 1,
 * 2 and 3. The pages are kept in step with a RadioGroup of tabs and with an underline cursor that
 * slides under the current tab. Selecting a page checks its radio button, refreshes that page and
 * restores the normal top bar. Checking a radio button moves the pager, so the two listeners drive
 * each other. The public showBatchBar and updateBatchCount swap in a batch-delete bar whose
 * counter text holds the selection count, and reaching zero leaves batch mode. The clear-all
 * button opens a ConfirmDialog whose onConfirm clears the page that is current at that moment.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.adapter.TabFragmentAdapter;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.dialog.ConfirmDialog;
import com.brivenor.courier.ui.fragment.OrderListFragment;

import java.util.ArrayList;

/**
 * 查看历史记录的Activity
 * 界面可分为两部分：
 * 1.top topbar(包括：返回按钮  标题  和 一键清除按钮)
 * 2.bottom （包含 一个RadioGroup(全部订单，未签收 ，已签收) 和一个ViewPager，ViewPager含有3个和RadioButton对应的fragment）
 */
@SuppressLint("HandlerLeak")
public class CheckHistoryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ConfirmDialog.ConfirmDialogListener {

    /**
     * Child i must be a RadioButton that matches page i, because onCreate and onPageSelected cast
     * children by index and onCheckedChanged turns the checked child's index into a page number.
     */
    private RadioGroup tabGroup; //顶部的 切换按钮（订单相关）

    private TextView topMenuView; //一键清空的按钮
    /**
     * The text of this view is the only store of the selection count: updateBatchCount parses it
     * with Integer.parseInt, so it must always hold an integer string.
     */
    private TextView checkCountView;

    private ViewPager viewPager; //和tabGroup对应的
    /**
     * The index in this list equals both the pager position and the tab index; it is filled once
     * in onCreate, before setupViewPager hands it to the adapter.
     */
    ArrayList fragments = new ArrayList(); //ViewPager对应的3个Fragment
    private ImageView dragCursor;            //拖动游标
    private int cursorWidth;                    //drag_cursor 的宽度
    /**
     * The offset where the last animation left the cursor; animateCursor copies cursorEndX into
     * it, so each new animation starts from the previous end point.
     */
    private float cursorStartX = 0.00f;            //当前页卡编号*cursorWidth
    private float cursorEndX = 0.00f;

    private ImageView backButton;
    private RelativeLayout batchDeleteBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored on a recreation: the pages take their type in the constructor,
        // and the pager shows the ones built below.
        super.onCreate(null);
        setContentView(R.layout.factivity_checkhistory);
        setupTopBar();

        batchDeleteBar = (RelativeLayout) findViewById(R.id.batchdelete_bar);
        checkCountView = (TextView) findViewById(R.id.checkNumbers);

        tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);
        OrderListFragment allFragment = new OrderListFragment(1);
        OrderListFragment waitFragment = new OrderListFragment(2);
        OrderListFragment signedFragment = new OrderListFragment(3);
        Fragment[] fragmentArray = {allFragment, waitFragment, signedFragment};
        String[] fragmentTitleArray = {getString(R.string.order_all), getString(R.string.order_unsign), getString(R.string.order_signed)};
        int length = fragmentArray.length;
        // This pairs fragment i with tab i, which sets the index order every other method relies
        // on.
        for (int i = 0; i < length; i++) {
            fragments.add(fragmentArray[i]);
            ((RadioButton) tabGroup.getChildAt(i)).setText(fragmentTitleArray[i]);
        }
        tabGroup.setOnCheckedChangeListener(this);


        // The cursor must be set up first, because the Runnable posted in setupViewPager animates
        // dragCursor and onPageScrolled multiplies by cursorWidth.
        setupCursor(length);
        setupViewPager();

        findViewById(R.id.batch_delete_cancel).setOnClickListener(this);
        findViewById(R.id.batch_delete_sure).setOnClickListener(this);

    }

    private void setupTopBar() {
        String titleString = getResources().getStringArray(R.array.userinfo_menu)[2];
        TextView titleView = (TextView) findViewById(R.id.topbar_name);
        titleView.setText(titleString);
        backButton = (ImageView) findViewById(R.id.topbar_back);

        topMenuView = (TextView) findViewById(R.id.topbar_menu);
        topMenuView.setText(getString(R.string.clean_all));
        topMenuView.setVisibility(View.VISIBLE);
        topMenuView.setOnClickListener(this);

    }

    public void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps both other pages alive from any position.
        viewPager.setOffscreenPageLimit(2);// fragment数量2 缓存 避免重复初始化

        // The post waits until the pager has been laid out; animating from 0 to 0 with fill-after
        // pins the cursor under the first tab.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                cursorEndX = 0;
                animateCursor();
            }
        });
    }

    /**
     * 执行光标动画
     */
    private void animateCursor() {
        // The animation only shifts where the cursor is drawn, not its layout position;
        // setFillAfter keeps it drawn at cursorEndX after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(cursorStartX, cursorEndX, 0, 0);
        animation.setFillAfter(true);
        dragCursor.startAnimation(animation);
        cursorStartX = cursorEndX;
    }

    private void setupCursor(int fragmentNumbers) {

        dragCursor = (ImageView) findViewById(R.id.drag_cursor);
        int screenWidth = mSession.getScreenWidth();
        // Integer division drops the remainder, for example 1080 / 3 = 360 and 1081 / 3 = 360.
        cursorWidth = screenWidth / fragmentNumbers;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dragCursor.getLayoutParams();
        layoutParams.width = cursorWidth;
        dragCursor.setLayoutParams(layoutParams);
        dragCursor.invalidate();

    }

    /**
     * The count goes up or down by one from the displayed value, for example from "1" with isAdd
     * false to 0. Only an exact zero restores the normal bar and cancels batch mode on the current
     * page.
     */
    public void updateBatchCount(boolean isAdd) {
        int number = Integer.parseInt(checkCountView.getText().toString());
        if (isAdd) {
            number++;
        } else {
            number--;
        }
        checkCountView.setText("" + number);

        if (number == 0) {
            showNormalBar();
            ((OrderListFragment) fragments.get(viewPager.getCurrentItem())).cancelBatchMode();
        }
    }

    public void showNormalBar() {
        ((RelativeLayout) findViewById(R.id.topbar_name).getParent()).setBackgroundColor(getResources().getColor(R.color.title_color));
        batchDeleteBar.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        topMenuView.setVisibility(View.VISIBLE);
    }


    public void showBatchBar() {
        ((RelativeLayout) findViewById(R.id.topbar_name).getParent()).setBackgroundColor(getResources().getColor(R.color.batch_bar_bg));
        // The batch bar is given the combined height of the tab strip and the cursor.
        batchDeleteBar.getLayoutParams().height = tabGroup.getHeight() + dragCursor.getHeight();
        batchDeleteBar.setVisibility(View.VISIBLE);
        // The count restarts at one every time the batch bar is shown.
        checkCountView.setText("1");
        backButton.setVisibility(View.INVISIBLE);
        topMenuView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The fractional position times the tab width gives the target offset; halfway from page 0
        // to page 1 with a width of 360 gives 0.5 × 360 = 180.
        cursorEndX = (position + positionOffset) * cursorWidth;
        animateCursor();
    }

    @Override
    public void onPageSelected(int pageNumber) {
        ((RadioButton) tabGroup.getChildAt(pageNumber)).setChecked(true);

        Fragment selectedFragment = (Fragment) fragments.get(pageNumber);
        if (selectedFragment instanceof OrderListFragment){
            ((OrderListFragment)selectedFragment).refresh(); //刷新 数据
        }
        // Every page change drops the batch bar and shows the normal one.
        showNormalBar();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This scans for the checked child instead of using checkedId, because the child index is
        // the page number.
        int length = tabGroup.getChildCount();
        for (int i = 0; i < length; i++) {
            if (((RadioButton) tabGroup.getChildAt(i)).isChecked()) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Double taps are dropped. Every accepted click first restores the normal bar before the
        // button's own action runs.
        if (!AppUtils.isFastClick()){
            showNormalBar();
            Fragment currentFragment = (Fragment) fragments.get(viewPager.getCurrentItem());
            if(currentFragment instanceof OrderListFragment){
                switch (v.getId()) {
                    case R.id.topbar_menu://一键清除
                        // The dialog reports back through this activity's onConfirm and onCancel.
                        new ConfirmDialog(CheckHistoryActivity.this, 4).show(getFragmentManager(), "CheckHistoryActivity");
                        break;
                    case R.id.batch_delete_cancel:
                        ((OrderListFragment) currentFragment).cancelBatchMode();
                        break;
                    case R.id.batch_delete_sure:
                        ((OrderListFragment) currentFragment).deleteSelected();
                        break;
                }
            }
        }
    }

    @Override
    public void onConfirm() {
        ((OrderListFragment) fragments.get(viewPager.getCurrentItem())).cleanAll();
    }

    @Override
    public void onCancel() {
    }

}
