/*
 * Drives a RecyclerView from one data list and one item layout. An optional header View is kept
 * outside the list, and an optional footer is held as a null placeholder at the end of it.
 * getItemViewType maps each adapter position to the header, the footer, a View stored in the list,
 * or a row inflated from layoutRes; createItemViewHolder builds holders from that type, and
 * bindItem fills layoutRes rows according to which layout was given. While a header exists,
 * adapter positions are data positions plus one, and addItem, removeFooterView, bindItem and the
 * click listeners all correct for this.
 */
package com.brivenor.courier.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.courier.AppPrefs;
import com.brivenor.courier.R;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.model.Article;
import com.brivenor.courier.common.model.Chit;
import com.brivenor.courier.common.model.CoinRecord;
import com.brivenor.courier.common.model.Comment;
import com.brivenor.courier.common.model.Company;
import com.brivenor.courier.common.model.Courier;
import com.brivenor.courier.common.model.Order;
import com.brivenor.courier.common.model.Remark;
import com.brivenor.courier.common.model.SberServiceItem;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.BitmapCache;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.ui.activity.AlbumShowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Item Adapter
 */
public class ItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private boolean loadMoreEnabled;    // 是否启用加载更多
    private boolean clickEnabled;       // 是否启用单击
    private boolean longClickEnabled;   // 是否启用长按
    Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the caller and changed in place by addItem and the footer methods; it may hold
     * model objects, String paths, Views and the footer's null.
     */
    private List data;
    View headerView;          // 头部View，可有可无
    private View footerView;  // 底部View，可有可无
    /**
     * Selects both the row layout that is inflated and the branch of bindItem that fills it.
     */
    private int layoutRes;
    /**
     * Static, so one set is shared by every ItemAdapter, and each constructor call replaces it
     * with a new empty set; it holds running ImageLoadTasks, which remove themselves when done.
     */
    private static Set loadingTasks;    // 记录当前的图片加载任务
    /**
     * Receives load-more, click and long-click actions; ItemClickListener and
     * ItemLongClickListener read it directly.
     */
    ItemActionListener itemListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        adjustItemLayout((ItemViewHolder) holder);
    }

    public ItemAdapter(Context context, List dataList, int layoutRes) {
        initialize(context, dataList, layoutRes);
    }

    /**
     * Resetting the shared loadingTasks here also drops the references to tasks started by any
     * other ItemAdapter.
     */
    private synchronized void initialize(Context context, List dataList, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = dataList;
        this.layoutRes = layoutRes;
        // 初始化图片加载任务管理队列
        loadingTasks = new HashSet();
    }

    /**
     * The flags only matter while itemListener is non-null, and they are read when a row is bound,
     * so rows that are already bound keep their old listeners until they are bound again.
     */
    public void setItemListener(ItemActionListener itemListener, boolean loadMoreEnabled, boolean clickEnabled,
                                boolean longClickEnabled) {
        this.itemListener = itemListener;
        this.loadMoreEnabled = loadMoreEnabled;
        this.clickEnabled = clickEnabled;
        this.longClickEnabled = longClickEnabled;
    }

    /**
     * The header is not stored in data; getItemCount() counts it as one extra row, and data indices shift by
     * one.
     */
    public void addHeaderView(View view) {
        // Only the first header is kept; later calls are ignored while one is set.
        if (headerView == null) {
            headerView = view;
            notifyItemInserted(0);
        }
    }

    /**
     * The footer is a null placeholder at the end of data, so it is the last row.
     */
    public void addFooterView(View view) {
        // Example: with a header and 10 data items, the null goes to data index 10 and adapter
        // position 11 is notified, which is getItemCount() - 1.
        if (footerView == null) {
            footerView = view;
            // 于列表尾部添加一项
            addItem(data.size(), null);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Clears the reference and takes the null placeholder that addFooterView inserted out of data,
     * if it is still there.
     */
    public void removeFooterView() {
        if (footerView != null) {
            footerView = null;
            // The last null is taken as the placeholder, which holds as long as the list contains
            // no other nulls; example: with a header and the placeholder at index 10, adapter
            // position 11 is removed.
            int index = data.lastIndexOf(null);
            if (index >= 0) {
                data.remove(index);
                notifyItemRemoved(headerView == null ? index : index + 1);
            }
        }
    }

    public void addHeaderViewFullWidth(View view) {
        if (headerView == null) {
            // A Boolean tag is what adjustItemLayout checks to give the header 4/5 of the screen
            // height.
            view.setTag(Boolean.valueOf(true));
            addHeaderView(view);
        }
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
        }
    }

    public void addItemView(int position, View view) {
        // position is a data index, and addItem adds one when a header is present. The View's
        // index becomes its view type, so it is shown as it is rather than inflated.
        addItem(position, view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // 仅GridLayoutManager模式下生效
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Lets the header (type -100) span the full grid width, while every other row takes
            // one span.
            gridLayoutManager.setSpanSizeLookup(new GridSpanLookup(this, gridLayoutManager));
        }
    }

    public void adjustItemLayout(ItemViewHolder holder) {
        // The base attach callback runs here because onViewAttachedToWindow delegates entirely to
        // this method.
        super.onViewAttachedToWindow(holder);
        // 在StaggeredGridLayoutManager模式下生效
        if (headerView != null) {
            // In a staggered grid, the header at position 0 must be marked full-span to stretch
            // across all columns; other layout managers use other LayoutParams and skip this.
            if (holder.getLayoutPosition() == 0) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                    sglp.setFullSpan(true);
                }
            }
        }

        if (headerView != null && holder.getLayoutPosition() == 0) {
            // 让头部全屏显示
            Object tag = headerView.getTag();
            // The Boolean tag comes from addHeaderViewFullWidth; example: a 1920-pixel screen
            // height gives a header 1536 pixels high.
            if (tag != null && tag instanceof Boolean) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = AppPrefs.getInstance(context).getScreenHeight() * 4 / 5; // 屏幕高度的4/5
                holder.itemView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(lp);
            }
        }

        if (footerView != null && holder.getLayoutPosition() == getItemCount() - 1) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.setLayoutParams(lp);
        }

        // Header, footer and Views passed in through data are all widened to the parent's width.
        if (holder.getItemViewType() >= 0) {    // viewType >= 0，表示传递进来的View
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 让View全屏显示
            holder.itemView.setLayoutParams(lp);
        }
    }

    /**
     * View types are -100 for the header, -98 for the footer and -99 for rows built from
     * layoutRes; a View in data uses its index in data, which is always >= 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: with a header and data [a, b, null] where null is the footer, the count is 4.
        // Position 0 gives -100, position 3 gives -98, and position 1 maps to index 0 and gives
        // -99 unless a is a View.
        int index = headerView == null ? position : position - 1;    // 数据中的位置
        if (headerView != null && position == 0) {
            return -100;    // header view
        } else if (footerView != null && position == getItemCount() - 1) {
            return -98;     // footer view
        } else if (index < data.size() && data.get(index) instanceof View) {
            // The data index doubles as the type, so holders are not reused between different
            // passed-in Views, and createItemViewHolder reads the View back with
            // data.get(viewType).
            return index;    // 传递过来的ItemView
        } else {
            // Item列表
            return -99;
        }
    }

    // 子类可以重写该方法，实现多Item类型
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the stored Views directly; bindItem leaves them unfilled
        // because it only fills type -99.
        if (headerView != null && viewType == -100) {    // header view
            return new ItemViewHolder(headerView);
        } else if (footerView != null && viewType == -98) {    // footer view
            return new ItemViewHolder(footerView);
        } else if (viewType >= 0) {    // 传递进来的View
            // This works because getItemViewType() returned the data index as the type for views passed in.
            return new ItemViewHolder((View) data.get(viewType));
        } else {
            // attachToRoot is false because the RecyclerView attaches the row itself, while parent
            // still supplies the layout params.
            View view = inflater.inflate(layoutRes, parent, false);
            return new ItemViewHolder(view);
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // Only -99 rows are filled. Header, footer and passed-in Views are shown as they are, and
        // they get no listeners either, since bindListeners runs only for this type.
        int viewType = getItemViewType(position);
        if (viewType == -99) {    // Item列表
            if (headerView != null) {
                position = position - 1; // header view 占了第一个位置
            }
            if (layoutRes == R.layout.item_photo) {
                // 只读取图片尺寸，按宽高比设置高度
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile((String) data.get(position), options);
                ImageView photoView = (ImageView) holder.findView(R.id.pop_view);
                ViewGroup.LayoutParams lp = photoView.getLayoutParams();
                // Example: a 1080-pixel-wide screen and a 3000x4000 photo give 1080 / 3 * 4000 /
                // 3000 = 480 pixels of height.
                lp.height = AppPrefs.getInstance(context).getScreenWidth() / 3 * options.outHeight / options.outWidth;
                photoView.setLayoutParams(lp);
                // This placeholder shows until ImageLoadTask sets the decoded bitmap.
                photoView.setImageBitmap(BitmapCache.getInstance().loadBitmap(R.mipmap.empty_photo));
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoView);
                loadingTasks.add(imageLoadTask);
                // position is now the data index, which the task uses to read the path from data.
                imageLoadTask.execute(position);
            } else if (layoutRes == R.layout.item_takehelp_record) {
                // Any failure while binding an Order, such as a wrong element type, is only
                // logged, and the row is left partly filled.
                try {
                    Order order = (Order) data.get(position);
                    ImageUtils.loadBackgroundImage((ImageView) holder.findView(R.id.item_icon), order.getHeadImgUrl(), 100);
                    holder.setText(R.id.item_name, order.getNickName());
                    holder.setText(R.id.item_time, order.getOrderTime() + "下单");
                    ((ImageView) holder.findView(R.id.item_gender)).setImageResource(order.getGender() == 0 ? R.mipmap.gender_0 : R.mipmap.gender_1);
                    int visibility = order.getIsNew() != 0 ? View.VISIBLE : View.GONE;
                    holder.findView(R.id.item_new).setVisibility(visibility);
                    // 订单状态 0待接单,1派送中,2已确认,3已取消,4待派送,5待确认
                    switch (order.getState()) {
                        case 0: // 待接单
                            holder.setText(R.id.item_state, "待接单");
                            break;
                        case 1: // 派送中
                            holder.setText(R.id.item_state, "派送中");
                            break;
                        case 2: // 已确认
                            holder.setText(R.id.item_state, "已确认");
                            break;
                        case 3: // 已取消
                            holder.setText(R.id.item_state, "已取消");
                            break;
                        case 4: // 待派送
                            holder.setText(R.id.item_state, "待派送");
                            break;
                        case 5: // 待确认
                            holder.setText(R.id.item_state, "待确认");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (layoutRes == R.layout.item_school) {
                holder.setText(R.id.item_title, (String) data.get(position));
            } else if (layoutRes == R.layout.item_floor) {
                holder.setText(R.id.item_title, (String) data.get(position));
            } else if (layoutRes == R.layout.item_notice) {
                Article article = (Article) data.get(position);
                holder.setText(R.id.item_title, article.getTitle());
                holder.setText(R.id.item_brief, article.getBrief());
                holder.setText(R.id.item_time, article.getPublishTime());
                ImageUtils.loadImage((ImageView) holder.findView(R.id.item_cover),
                        article.getCoverUrl(), AppPrefs.getInstance(context).getScreenWidth());
            } else if (layoutRes == R.layout.item_comments) {
                Comment comment = (Comment) data.get(position);
                ImageUtils.loadBackgroundImage((ImageView) holder.findView(R.id.item_icon), comment.getAvatarUrl(), 100);
                holder.setText(R.id.item_name, comment.getUserName());
                holder.setText(R.id.item_time, comment.getDate());
                holder.setText(R.id.item_comments, comment.getContent());
            } else if (layoutRes == R.layout.item_payment_details) {//交易明细
                CoinRecord coinRecord = (CoinRecord) data.get(position);
                holder.setText(R.id.paydetail_type, coinRecord.getType());
                holder.setText(R.id.paydetail_time, coinRecord.getDate());
                TextView goldNum = (TextView) holder.findView(R.id.paydetail_goldNum);
                goldNum.setText(coinRecord.getAmount());
                // Amounts are strings: a leading plus sign picks the yellow colour, and anything
                // else picks the main text colour.
                if (coinRecord.getAmount().startsWith("+")) {
                    goldNum.setTextColor(context.getResources().getColor(R.color.text_yellow));
                } else {
                    goldNum.setTextColor(context.getResources().getColor(R.color.text_main_color));
                }
            } else if (layoutRes == R.layout.item_courier_list) {//快递员列表
                Courier courier = (Courier) data.get(position);
                ImageView iconView = (ImageView) holder.findView(R.id.item_icon);
                // A tap on the avatar goes to this adapter's onClick, which opens the key stored
                // as the view's tag by SetBitmapRunnable.
                iconView.setOnClickListener(this);
                // position is passed as the download id; the callback ignores it and updates the
                // ImageView it holds.
                ImageDownloader.getInstance(context).download(new ImageLoadCallback(this, iconView),
                        position, courier.getHeadImgUrl());
                holder.setText(R.id.item_name, courier.getNickName());
                int res = courier.getGender() == 0 ? R.mipmap.gender_0_white : R.mipmap.gender_1_white;
                ((ImageView) holder.findView(R.id.item_gender)).setImageResource(res);
                // 服务标签，先清除复用View上的旧标签
                RelativeLayout tagLayout = (RelativeLayout) holder.findView(R.id.item_tag_layout);
                if (tagLayout.getChildCount() > 0) {
                    tagLayout.removeAllViews();
                }
                if (courier.getIsSupportErrand() != 0) {
                    // The tags are deferred through the UI thread's queue because
                    // TagLayoutRunnable sizes them against the layout's current width.
                    tagLayout.postDelayed(new TagLayoutRunnable(this, courier, tagLayout), 0);
                }
                ((RatingBar) holder.findView(R.id.item_rating)).setRating(courier.getLevel());
                holder.setText(R.id.item_ordernums, "累计" + courier.getTotalOrderNum() + "单");
                // Example: a value of 250 shows as ￥2.5, and a value of zero or less shows the
                // free label.
                holder.setText(R.id.item_value, courier.getValue() > 0 ? ("￥" + courier.getValue() / 100.0) : "免费");
                TextView itemDescribeView = (TextView) holder.findView(R.id.item_describe);
                String itemDescribe = courier.getSignature();
                // A null or empty signature hides the line, so no blank row remains.
                if (TextUtils.isEmpty(itemDescribe)) {
                    itemDescribeView.setVisibility(View.GONE);
                } else {
                    itemDescribeView.setVisibility(View.VISIBLE);
                    itemDescribeView.setText(itemDescribe);
                }
                // 根据工作状态，设置透明度，状态为0时不透明
                float alpha = courier.getWorkState() == 0 ? 1f : 0.5f;
                FrameLayout rootLayout = (FrameLayout) holder.itemView;
                rootLayout.setAlpha(alpha);
            } else if (layoutRes == R.layout.item_courierbook) {//快递公司
                holder.setText(R.id.item_title, ((Company)data.get(position)).getName());
            } else if (layoutRes == R.layout.item_sber_service) {
                // 网点服务
                SberServiceItem sberServiceItem = (SberServiceItem) data.get(position);
                int width = AppPrefs.getInstance(context).getScreenWidth() / 3;
                ImageView imageView = (ImageView) holder.findView(R.id.item_img);
                ImageUtils.loadImage(imageView, sberServiceItem.getImageUrl(), width);
                holder.setText(R.id.item_title, sberServiceItem.getTitle());
                // The row height matches the image width, a third of the screen width.
                holder.itemView.getLayoutParams().height = width;
                // 设置角标
                holder.findView(R.id.item_corner_mark).setVisibility(sberServiceItem.getCornerMark() == 0 ? View.GONE : View.VISIBLE);
            } else if (layoutRes == R.layout.item_coupon) {//代金券
                Chit chit = (Chit) data.get(position);
                holder.setText(R.id.item_title, chit.getTitle());
                holder.setText(R.id.item_value, chit.getValueText());
            }
            // Listeners are bound again on every bind, so they follow holder reuse.
            bindListeners(holder);
        }
    }

    // 绑定监听器
    private void bindListeners(ItemViewHolder holder) {
        if (itemListener != null) {
            // Uses the holder's layout position, not the position passed to bind, and then shifts
            // it past the header.
            int position = holder.getLayoutPosition();
            if (headerView != null) {
                position = position - 1; // header view 的存在会导致数据真实POS往后偏移一个位置
            }
            // 处理上拉加载，动作1：加载更多
            // 底部View的占位项不绑定，最后一项数据在它之前
            if (loadMoreEnabled && position == data.size() - (footerView == null ? 1 : 2)) {
                itemListener.onItemAction(1,
                        position, holder.itemView, null);
            }
            // 处理单击
            if (clickEnabled) {
                // A new listener is made on each bind, and it recomputes the position when tapped.
                holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
            }
            // 处理长按
            if (longClickEnabled) {
                holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer is already counted through its null in data; only the header adds a row.
        if (headerView == null) {
            return data.size();
        } else {
            return data.size() + 1;
        }
    }

    /**
     * 添加Item项
     *
     * @param position
     * @param object
     */
    public void addItem(int position, Object object) {
        // position is a data index; example: with a header, inserting at data index 2 notifies
        // adapter position 3.
        data.add(position, object);
        notifyItemInserted(headerView == null ? position : position + 1);
    }

    /**
     * 获取Item数据对象
     *
     * @param position
     * @return
     */
    public Object getItem(int position) {
        // position is a data index, not an adapter position, so callers that have a header must
        // subtract one first.
        return data.get(position);
    }

    /**
     * 清除图片加载任务
     */
    public void clearLoadingTasks() {
        // Only forgets the tasks; running AsyncTasks are not cancelled here and still reach
        // applyBitmap.
        if (loadingTasks != null) {
            loadingTasks.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar id is handled, and only for the courier-list layout.
        switch (v.getId()) {
            case R.id.item_icon:
                if (layoutRes == R.layout.item_courier_list) {//快递员列表，查看头像
                    Object object = v.getTag();
                    // The tag is the image key set by SetBitmapRunnable; if it is missing or
                    // empty, a toast is shown instead.
                    if (object instanceof String) {
                        String imageUrl = (String) object;
                        if (!TextUtils.isEmpty(imageUrl)) {
                            ArrayList<Remark> remarks = new ArrayList<>();
                            Remark remark = new Remark();
                            remark.setText(imageUrl);
                            remarks.add(remark);
                            Intent intent = new Intent(context, AlbumShowActivity.class);
                            intent.putExtra("intentData", remarks);
                            intent.putExtra("intentIndex", -1);
                            context.startActivity(intent);
                            // This break skips the toast that handles the untagged case.
                            break;
                        }
                    }
                    AppUtils.showLongToast(context, "亲,小呗还没设置头像呢");
                }
                break;
        }
    }

    /**
     * 异步图片加载类
     */
    private class ImageLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Runs off the UI thread; params[0] is the data index of the photo path.
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyBitmap(bitmap);
        }

        protected Bitmap loadBitmap(Integer... params) {
            if (imageView == null) {
                return null;
            }
            Bitmap bitmap = null;
            try {
                String imagePath = (String) data.get(params[0]);
                // 先从缓存中获取，没有再加载并放入缓存
                BitmapCache bitmapCache = BitmapCache.getInstance(context);
                AppPrefs appPrefs = AppPrefs.getInstance(context);
                // A cache hit skips decoding; a miss is decoded through BitmapCache.loadBitmap at
                // a third of the screen width and stored under the same path.
                bitmap = bitmapCache.getBitmap(imagePath);
                if (bitmap == null) {
                    bitmap = bitmapCache.loadBitmap(imagePath, appPrefs.getScreenWidth() / 3,
                            R.mipmap.empty_photo);
                    bitmapCache.putBitmap(imagePath, bitmap);
                }
            } catch (OutOfMemoryError e) {
                // When memory runs out, the whole cache is emptied and null is returned, so the
                // placeholder stays.
                BitmapCache.getInstance(context).clear();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void applyBitmap(Bitmap bitmap) {
            // Runs on the UI thread; the task leaves loadingTasks whether or not a bitmap arrived.
            loadingTasks.remove(this); // 完成一项任务后移除
            // Skipped when the view is hidden or decoding returned null, which leaves the
            // placeholder in place.
            if (imageView != null && imageView.getVisibility() == View.VISIBLE && bitmap != null) {
                try {
                    imageView.setImageBitmap(bitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
