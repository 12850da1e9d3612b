/*
 * Wraps a scrolling child between a pull-to-refresh header and a pull-to-load footer in a vertical
 * LinearLayout. Every pull is shown by changing the header's top margin: it rests at minus the
 * header height, rises toward 0 to reveal the header, and drops further to push the content up and
 * reveal the footer. onInterceptTouchEvent takes a vertical move once canPull finds the child at
 * its top or bottom, and onTouchEvent follows the finger. Release either starts a refresh and
 * calls the RefreshListener or hides the header again. resetHeader and stopLoadMore end a refresh.
 */
package com.brivenor.courier.common.widget2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivenor.courier.R;

public class LqcRefreshLoadView extends LinearLayout {

    /**
     * headerView is always child 0 and footerView the last child. Both are added in code, around
     * the children inflated from XML.
     */
    private View headerView, footerView;
    private AdapterView adapterView;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private TextView headerText, footerText;
    private ImageView headerArrow, headerProgress, footerArrow, footerProgress;
    private RefreshListener refreshListener;
    /**
     * Raw screen Y used for deltas: intercept measures from the press, onTouchEvent from the
     * previous handled move.
     */
    private int lastRawY;
    /**
     * Heights come from measuring the inflated layouts before they are attached. pullDirection is
     * set by canPull and read on each later move and release.
     */
    private int headerHeight, footerHeight, pullDirection;//0上拉，1下拉
    //header 下拉刷新，松开刷新
    //footer 上拉加载更多，松开加载更多
    private final int pullState = 2, releaseState = 3, refreshingState = 4;
    /**
     * Both start at 0, which matches none of the states, so the first update always sets the
     * label.
     */
    private int headerState, footerState;
    /**
     * Set through setRefreshListener; when false, moves in that direction are never intercepted.
     */
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;

    public LqcRefreshLoadView(Context context) {
        super(context);
        init();
    }

    public LqcRefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // 初始化header
        initHeader();
    }

    private void initHeader() {
        // Passing this with attach false gives the header layout params without adding it. A
        // negative top margin equal to its height then hides it above the content.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.lqc_refresh_load_header, this, false);
        headerArrow = (ImageView) headerView.findViewById(R.id.lqc_refresh_image);
        headerText = (TextView) headerView.findViewById(R.id.lqc_refresh_text);
        headerProgress = (ImageView) headerView.findViewById(R.id.lqc_refresh_progress);

        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        lp.topMargin = -headerHeight;
        addView(headerView, lp);
    }

    private void initFooter() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.lqc_refresh_load_footer, this, false);
        footerArrow = (ImageView) footerView.findViewById(R.id.lqc_load_image);
        footerText = (TextView) footerView.findViewById(R.id.lqc_load_text);
        footerProgress = (ImageView) footerView.findViewById(R.id.lqc_load_progress);

        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, footerHeight);
        // Appended after the inflated children, so it sits below the content.
        addView(footerView, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
        findChildViews();
    }

    private void findChildViews() {
        int childCount = getChildCount();
        // Requires at least the header, one content child and the footer.
        if (childCount < 3) {
            throw new IllegalArgumentException("Childs must be morn than 3!");
        }

        // The last child, the footer, is skipped. If several children match one type, the last one
        // wins.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView) {
                this.adapterView = (AdapterView) child;
            } else if (child instanceof ScrollView) {
                this.scrollView = (ScrollView) child;
            } else if (child instanceof RecyclerView) {
                this.recyclerView = (RecyclerView) child;
            }
        }
        if (adapterView == null && scrollView == null && recyclerView == null) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * Measures a view that is not yet laid out. The height is exact when the layout params give a
     * positive value and unconstrained otherwise, so getMeasuredHeight gives its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int rawY = (int) ev.getRawY();
        boolean isIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the press, since lastRawY is not updated here. A move is
                // taken only when its direction is enabled, it is at least 10 px either way and
                // canPull agrees; canPull also records pullDirection.
                int dy = rawY - lastRawY;
                if (dy > 0 && !headerEnabled
                        || dy < 0 && !footerEnabled) {
                    return false;
                }
                if (dy < 10 && dy > -10 || !canPull(dy)) {
                    return false;
                }
                isIntercept = true;
                break;
        }
        return isIntercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After interception lastRawY still holds the press position, so the first applied move
        // includes the distance already travelled.
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int dy = rawY - lastRawY;
                if (pullDirection == 1) {
                    updateHeader(dy);
                } else if (pullDirection == 0) {
                    updateFooter(dy);
                }
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A margin of 0 or more starts a header refresh. On a footer pull, a margin at or
                // below -(headerHeight + footerHeight) starts loading. Otherwise the header is
                // hidden again.
                int topMargin = getHeaderTopMargin();
                if (pullDirection == 1) {
                    if (topMargin >= 0) {
                        startHeaderRefresh(true);
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == 0) {
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        startFooterRefresh(true);
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean canPull(int dy) {
        // No new pull starts while either end is refreshing.
        if (headerState == refreshingState || footerState == refreshingState) {
            return false;
        }
        if (adapterView != null) {
            // 对于ListView和GridView
            if (dy > 0) {
                // 向下滑动
                View child = adapterView.getChildAt(0);
                if (child == null) {
                    // 如果adapterView中没有数据,不拦截
                    return false;
                }
                // A pull down is allowed when the first item is at position 0 and its top is at 0,
                // or within 8 px of the list's top padding.
                if (adapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0) {
                    pullDirection = 1;
                    return true;
                }
                int top = child.getTop();
                int padding = adapterView.getPaddingTop();
                if (adapterView.getFirstVisiblePosition() == 0
                        && Math.abs(top - padding) <= 8) {
                    pullDirection = 1;
                    return true;
                }

            } else if (dy < 0) {
                // 向上滑动
                View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (child == null) {
                    // 如果adapterView中没有数据,不拦截
                    return false;
                }
                // 处理最后一个子视图的Bottom小于父视图的情况
                // 或者最后一个子视图的Bottom等于父视图的Bottom
                if (child.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    pullDirection = 0;
                    return true;
                }

            }
        } else if (scrollView != null) {
            // 对于ScrollView
            View child = scrollView.getChildAt(0);
            // The top is reached at scroll offset 0. The bottom is reached when the scroll child's
            // height fits within this layout's height plus the offset.
            if (dy > 0 && scrollView.getScrollY() == 0) {
                // 如果是向下滑动到头
                pullDirection = 1;
                return true;
            } else if (dy < 0
                    && child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                // 如果是向上滑动到头
                pullDirection = 0;
                return true;
            }
        } else if (recyclerView != null) {
            // Only the top position is tested for RecyclerView, so this branch never returns true
            // with pullDirection 0.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                View child = linearLayoutManager.getChildAt(0);
                if (child == null) {
                    // 如果recyclerView中没有数据,不拦截
                    return false;
                }
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0
                        && child.getTop() == 0) {
                    pullDirection = 1;
                    return true;
                }
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                View child = gridLayoutManager.getChildAt(0);
                if (child == null) {
                    // 如果recyclerView中没有数据,不拦截
                    return false;
                }
                if (gridLayoutManager.findFirstVisibleItemPosition() == 0
                        && child.getTop() == 0) {
                    pullDirection = 1;
                    return true;
                }
            }
        }

        return false;
    }

    private void updateHeader(int dy) {
        int topMargin = applyPullOffset(dy);
        // The release label and flip are set once on crossing 0. Between hidden and 0 the pull
        // label and the unflipped arrow are set once, flipping the arrow back when coming from
        // the release state.
        if (topMargin >= 0 && headerState != releaseState) {
            headerText.setText(R.string.lqc_refresh_release_label);
            headerArrow.clearAnimation();
            headerArrow.startAnimation(getFlipAnimation(false));
            headerState = releaseState;
        } else if (topMargin < 0 && topMargin > -headerHeight && headerState != pullState) {
            headerArrow.clearAnimation();
            if (headerState == releaseState) {
                headerArrow.startAnimation(getFlipAnimation(true));
            }
            headerText.setText(R.string.lqc_refresh_pull_label);
            headerState = pullState;
        }
    }

    private void updateFooter(int dy) {
        int topMargin = applyPullOffset(dy);
        // The footer counts as ready once the margin is at least headerHeight + footerHeight below
        // zero. Short of that the pull label and the unflipped arrow are set once, as for the
        // header.
        if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != releaseState) {
            footerText.setText(R.string.lqc_refresh_footer_release_label);
            footerArrow.clearAnimation();
            footerArrow.startAnimation(getFlipAnimation(false));
            footerState = releaseState;
        } else if (Math.abs(topMargin) < headerHeight + footerHeight && footerState != pullState) {
            footerArrow.clearAnimation();
            if (footerState == releaseState) {
                footerArrow.startAnimation(getFlipAnimation(true));
            }
            footerText.setText(R.string.lqc_refresh_footer_pull_label);
            footerState = pullState;
        }
    }

    private Animation getFlipAnimation(boolean back) {
        // Turns the arrow from 0 to -180 degrees about its centre, or back when back is true, over
        // 250 ms. fillAfter keeps the end angle until the next clearAnimation.
        RotateAnimation flipAnimation = new RotateAnimation(back ? -180f : 0f, back ? 0f : -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        return flipAnimation;
    }

    private int applyPullOffset(int dy) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        // The margin moves by 30% of the finger travel, so a 50 px move shifts it 15 px. The cast
        // truncates toward zero.
        float dm = lp.topMargin + 0.3f * dy;
        // On a footer pull, moving down stops once the margin is back at or above -headerHeight;
        // on a header pull, moving up stops once it is at or below -headerHeight. The check uses
        // the margin before this step, so one step can pass the limit: with headerHeight 150 and
        // margin -140, dy -100 gives -170.
        if (dy > 0 && pullDirection == 0 && Math.abs(lp.topMargin) <= headerHeight) {
            return lp.topMargin;
        }
        if (dy < 0 && pullDirection == 1 && Math.abs(lp.topMargin) >= headerHeight) {
            return lp.topMargin;
        }
        lp.topMargin = (int) dm;
        headerView.setLayoutParams(lp);
        invalidate();
        return lp.topMargin;
    }

    /**
     * Shows the refreshing header without calling onHeaderRefresh, for refreshes the owner starts
     * itself.
     */
    public void setHeaderRefreshing() {
        startHeaderRefresh(false);
    }

    /**
     * Margin 0 shows the whole header. The refreshing state blocks new pulls in canPull until
     * resetHeader.
     */
    private void startHeaderRefresh(boolean callback) {
        headerState = refreshingState;
        setHeaderTopMargin(0);
        headerArrow.setVisibility(View.GONE);
        headerArrow.clearAnimation();
        headerArrow.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.lqc_refresh_refreshing_label);

        if (refreshListener != null && callback) {
            refreshListener.onHeaderRefresh();
        }
    }

    private void startFooterRefresh(boolean callback) {
        footerState = refreshingState;
        // This margin lifts the content by footerHeight beyond the resting position, making room
        // for the footer.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.lqc_refresh_footer_refreshing_label);

        if (refreshListener != null && callback) {
            refreshListener.onFooterRefresh();
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.topMargin = topMargin;
        headerView.setLayoutParams(lp);
        invalidate();
    }

    /**
     * Hides the header and returns it to the pull state. Also lowers the content back if the
     * footer was showing, and returns a refreshing footer to the pull state.
     */
    public void resetHeader() {
        setHeaderTopMargin(-headerHeight);
        headerArrow.setVisibility(View.VISIBLE);
        // The arrow image is reloaded because startHeaderRefresh cleared it.
        headerArrow.setImageResource(R.mipmap.lqc_arrow_down);
        headerText.setText(R.string.lqc_refresh_pull_label);
        headerProgress.setVisibility(View.GONE);
        headerState = pullState;
        if (footerState == refreshingState) {
            stopLoadMore();
        }
    }

    /**
     * Hides the footer and returns it to the pull state.
     */
    public void stopLoadMore() {
        // The header margin also drives the footer, so this hides a header that is showing as
        // well.
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.mipmap.lqc_arrow_down);
        footerText.setText(R.string.lqc_refresh_footer_pull_label);
        footerProgress.setVisibility(View.GONE);
        footerState = pullState;
    }

    private int getHeaderTopMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        return lp.topMargin;
    }

    /**
     * The flags take effect on the next intercepted move. A null listener still allows pulls; only
     * the callbacks are skipped.
     */
    public void setRefreshListener(RefreshListener refreshListener, boolean headerEnabled, boolean footerEnabled) {
        this.refreshListener = refreshListener;
        this.headerEnabled = headerEnabled;
        this.footerEnabled = footerEnabled;
    }

    public interface RefreshListener {

        void onHeaderRefresh();

        void onFooterRefresh();
    }
}
