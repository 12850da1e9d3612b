/*
 * Shows a courier's profile, passed as a Courier under "intentData". A header with a photo banner,
 * personal fields and wrapped service tags sits above a paged comment list in a RecyclerView. On
 * start it requests the full profile, choosing the staff or the plain info action by rank;
 * onSuccess then fills albumUrls, posts message 0 to the handler and loads the first comment page.
 * startBanner and switchBanner keep message 1 coming every three seconds to rotate the banner.
 * Reaching the last comment requests the next page if the previous page was full, and both finish
 * and onDestroy clear the handler queue.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.adapter.BannerPagerAdapter;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.adapter.ItemViewHolder;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.Comment;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.Remark;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.widget2.LqcViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑腿详情
 *
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class CourierDetailActivity extends BaseActivity implements View.OnClickListener, ItemActionListener, HttpRequester.ResponseListener {
    Courier courier;
    // Banner image views shared with BannerPagerAdapter; startBanner appends to this list and then
    // notifies the adapter.
    List bannerViews = new ArrayList();
    // Remark items holding album URLs, filled from the profile response. The same list is passed
    // to AlbumShowActivity.
    ArrayList albumUrls = new ArrayList();
    private View notCommentView;
    private LqcViewPager bannerPager;
    private ArrayList comments = new ArrayList();
    private ItemAdapter commentAdapter;
    // Set to true only when the latest page returned exactly 10 comments, the size a full page is
    // taken to have.
    private boolean hasMoreComments = true;
    // Page 1 arrives with the profile response, so the first loadMoreComments call asks for page
    // 2.
    private int commentPage = 1;

    @SuppressLint("HandlerLeak")
    Handler handler = new CourierDetailHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_courier_detail);
        courier = (Courier) getIntent().getSerializableExtra("intentData");

        initTopbar();
        initViews();
        loadDetail();

    }

    private void initTopbar() {
        mHolder.setText(R.id.topbar_name, courier.getNickName());
    }

    private void initViews() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_courier_detail, null);
        ItemViewHolder holder = new ItemViewHolder(headerView);
        // The banner's parent layout is then sized to 12/25 of the screen width by integer math: a
        // 1080-pixel screen gives 518.
        bannerPager = (LqcViewPager) holder.findView(R.id.lqc_viewpager);
        ((RelativeLayout) bannerPager.getParent()).getLayoutParams().height =
                mSession.getScreenWidth() * 12 / 25;
        bannerPager.setAdapter(new BannerPagerAdapter(bannerViews,
                (RadioGroup) holder.findView(R.id.img_point)));
        notCommentView = holder.findView(R.id.header_not_comment);

        holder.setText(R.id.courier_name, courier.getNickName());
        holder.setImageResource(R.id.courier_gender, courier.getGender() == 0 ? R.mipmap.gender_0 : R.mipmap.gender_1);
        holder.setText(R.id.courier_id, courier.getId() + "");
        holder.setText(R.id.courier_school, mSession.getSchool());
        holder.setText(R.id.courier_grade, courier.getGrade());
        holder.setText(R.id.courier_sign, courier.getSignature());
        ((RatingBar) holder.findView(R.id.courier_rating)).setRating(courier.getLevel());
        holder.setText(R.id.courier_ordernums, "" + courier.getTotalOrderNum());

        RelativeLayout tagLayout = (RelativeLayout) holder.findView(R.id.detail_tag_layout);
        // The tag list is a single string split on "-". An empty one hides the whole tag section.
        String serverTags = courier.getServiceTagList();
        if (TextUtils.isEmpty(serverTags)) {
            ((View) tagLayout.getParent()).setVisibility(View.GONE);
        } else {
            String[] tags = serverTags.split("-");
            final int count = tags.length;
            int offsetX = 0;
            int offsetY = 0;
            // Tags are laid out by hand in rows within this width, and each advance is the tag
            // width plus 32. With 1000 available and three 300-wide tags, they land at x 0, 332
            // and 664. A fourth would need 996 + 300, which is not below 1000, so it starts a new
            // row at x 0, one tag height plus 20 lower.
            final int availableW = mSession.getScreenWidth() - tagLayout.getPaddingLeft()
                    - tagLayout.getPaddingRight();
            for (int i = 0; i < count; i++) {
                TextView tagText = (TextView) LayoutInflater.from(this).inflate(R.layout.view_tag, null);
                tagText.setText(tags[i]);
                // four tag backgrounds are used in turn
                tagText.setBackgroundResource(R.drawable.tag_bg0 + i % 4);
                // Measuring with a zero spec, which is UNSPECIFIED, yields the tag's natural size
                // before it has a parent.
                tagText.measure(0, 0);
                final int tagw = tagText.getMeasuredWidth();
                final int tagh = tagText.getMeasuredHeight();
                // The >= means a tag that would end exactly on the edge also wraps.
                if (offsetX + tagw >= availableW) {
                    offsetX = 0;
                    // The row step uses the current tag's height, so rows rely on all tags being
                    // the same height.
                    offsetY += tagh;
                    offsetY += 20;
                }
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                para.leftMargin = offsetX;
                para.topMargin = offsetY;
                tagLayout.addView(tagText, para);
                offsetX += tagw;
                offsetX += 32;
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        // The comment adapter reads the same comments list that onSuccess fills, and the inflated
        // header goes in front of its items.
        commentAdapter = new ItemAdapter(this, comments, R.layout.item_comments);
        commentAdapter.setItemListener(this, true, false, false);
        commentAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(commentAdapter);
        /**
         * 底部
         */
        mHolder.setText(R.id.courier_bottombar_price, "" + (courier.getValue() / 100.0));
        // The price text set just above divides the value by 100.0, so 250 shows as 2.5.
        Button orderBtn = (Button) findViewById(R.id.courier_bottombar_placeorder);
        orderBtn.setOnClickListener(this);
        // Any work state other than 0 gives the button the inactive background; the click listener
        // is still set either way.
        if (courier.getWorkState() != 0) {
            orderBtn.setBackgroundResource(R.drawable.btn_inactive);
            orderBtn.setText("");
        } else {
            orderBtn.setText("");
        }
    }

    private void loadDetail() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("", courier.getId());
        // Rank 0 uses querySberInfo and any other rank uses queryStaffInfo; onSuccess parses both
        // replies the same way.
        if (courier.getRank() == 0) {
            new HttpRequester(appContext).send(this, ApiActions.querySberInfo, params);
        } else {
            new HttpRequester(appContext).send(this, ApiActions.queryStaffInfo, params);
        }
    }

    private void loadMoreComments() {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("", courier.getId());
        params.put("page", commentPage);
        new HttpRequester(appContext).send(this, ApiActions.querySberComment, params);
    }

    /****
     * 获取信息成功后,动态调用(以下)
     */

    final void startBanner() {
        // For each album URL this adds a clickable banner image tagged with its index and starts a
        // download, passing that index with the callback. It also adds a 14-by-14 indicator dot.
        RadioGroup pointContainer = (RadioGroup) mHolder.findView(R.id.img_point);
        RadioGroup.LayoutParams pointLayoutParams = new RadioGroup.LayoutParams(14, 14);
        pointLayoutParams.setMargins(10, 3, 10, 3);
        ImageView advImage;
        int length = albumUrls.size();
        for (int i = 0; i < length; i++) {
            advImage = (ImageView) View.inflate(this, R.layout.view_imgview, null);
            advImage.setOnClickListener(this);
            advImage.setTag(i);
            bannerViews.add(advImage);
            ImageDownloader.getInstance(appContext).download(
                    new CourierImageCallback(this), i,
                    ((Remark) albumUrls.get(i)).getText());
            pointContainer.addView(
                    View.inflate(this, R.layout.banner_radio, null),
                    pointLayoutParams);
        }
        bannerPager.getAdapter().notifyDataSetChanged();
        // The tag records the position the timer last set, and switchBanner compares it with the
        // pager's current item.
        bannerPager.setTag(0);
        // With no albums there is no first dot to check.
        if (length > 0) {
            ((RadioButton) pointContainer.getChildAt(0)).setChecked(true);
        }
        // Sent even when there are no albums, so the rotation timer runs regardless.
        handler.sendEmptyMessageDelayed(1, 3000);

    }

    // Advances one page only when the pager still sits where the timer left it: with 3 albums, tag
    // 2 and current item 2, it moves to 0. If the user has swiped elsewhere, that page becomes the
    // new mark and this tick does not move. Any exception is printed, and the next tick is still
    // scheduled 3 s later.
    final void switchBanner() {
        try {
            Object tag = bannerPager.getTag();
            int position = tag == null ? 0 : (Integer) tag;
            if (position == bannerPager.getCurrentItem()) {
                position++;
                if (position >= albumUrls.size()) {
                    position = 0;
                }
                bannerPager.setCurrentItem(position);
            } else {
                position = bannerPager.getCurrentItem();
            }
            bannerPager.setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.courier_bottombar_placeorder:
                AnimUtil.animateClick(v, new CourierOrderListener(this));
                break;
            // Every other click comes from a banner image, whose index tag picks the start page in
            // AlbumShowActivity.
            default:
                AppUtils.recordEvent(this, "AlbumShowNums");
                Intent albumIntent = new Intent(appContext, AlbumShowActivity.class);
                albumIntent.putExtra("intentData", albumUrls);
                albumIntent.putExtra("intentIndex", (Integer) v.getTag());
                startActivity(albumIntent);
                break;
        }
    }

    @Override
    public void onSuccess(int reqid, String data) {
        try {
            // Replies to either profile action carry the album list and the first comment page
            // together.
            if (reqid == ApiActions.queryStaffInfo.id
                    || reqid == ApiActions.querySberInfo.id) {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.getJSONArray("albumList");
                Remark item;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    item = new Remark();
                    item.setText(array.getString(i));
                    albumUrls.add(item);
                }
                // Message 0 is posted after albumUrls is complete and before the comments are
                // parsed.
                handler.sendEmptyMessage(0);
                array = object.getJSONArray("commentList");
                length = array.length();
                // An empty first page shows the no-comment view in the header.
                if (length == 0) {
                    notCommentView.setVisibility(View.VISIBLE);
                }
                hasMoreComments = length == 10;
                for (int i = 0; i < length; i++) {
                    comments.add(new Comment(array.getJSONObject(i)));
                }
                commentAdapter.notifyDataSetChanged();
            } else if (reqid == ApiActions.querySberComment.id) {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.getJSONArray("commentList");
                int length = array.length();
                hasMoreComments = length == 10;
                for (int i = 0; i < length; i++) {
                    // New comments are appended at the end of the list, one at a time, through the
                    // adapter.
                    commentAdapter.addItem(comments.size(), new Comment(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing where it occurred. Items added before it stay, and the
            // error text is reported.
            AppUtils.reportEvent("", e.toString());
        }

    }

    // Does nothing, so a failed request leaves the list, the page number and the flags as they
    // were.
    @Override
    public void onFailure(int reqid, int errno, String error) {

    }

    /****
     * 获取信息成功后,动态调用(以上)
     */

    @Override
    public void finish() {
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recreation (e.g. a rotation) destroys this screen without finish.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Only action 1 on the last comment matters. If the previous page was full, the page number
    // goes up and that page is loaded; otherwise a toast appears once the list holds more than 11
    // comments.
    @Override
    public void onItemAction(int action, int position, View v, Object object) {
        if (action == 1) {
            if (position == comments.size() - 1) {
                if (hasMoreComments) {
                    commentPage++;
                    loadMoreComments();
                } else if (position > 10) {
                    AppUtils.showLongToast(appContext, "");
                }
            }
        }
    }

}
