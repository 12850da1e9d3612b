/*
 * Builds the shopping home screen: a header with a banner carousel, dot indicators and a row of
 * category tiles, above a grid of goods for one school. onCreate sends two requests, base info
 * with no parameters and page 1 of the goods list with an empty channel, each with a handler class
 * given this activity. showBanners and showClasses rebuild the header from bannerData and classes.
 * One carouselHandler carries both the carousel timer (message 1) and the load-more posts from the
 * grid adapter, and taps lead to GuidBuyDetailActivity or GuidBuyMainClassListener.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.a.a.a.a_2;
import com.a.a.a.t;
import com.brivenor.courier.R;
import com.brivenor.courier.common.adapter.BannerPagerAdapter;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.common.widget.HeaderGridView;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.common.widget2.LqcRefreshLoadView;
import com.brivenor.courier.common.widget2.LqcViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidBuyMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, 
LqcRefreshLoadView.RefreshListener {
	
	LqcRefreshLoadView refreshLoadView;
	private LqcViewPager viewPager; //页面滑动控件
	private RadioGroup indicatorGroup; //页面指示
	private LinearLayout classContainer; //分类容器
	private HeaderGridView gridView; //商品列表	
	GuidBuyMainItemAdapter gridAdapter;
	private final String listUrl = "https://api.shop.example/API/Get/get_list";
	private final String baseInfoUrl = "https://api.shop.example/API/Get/get_base_info";
	List bannerViews = new ArrayList<View>(); //滚动banner视图
	ArrayList bannerData = new ArrayList(); //滚动数据
	/**
	 * Page the carousel last moved to. advanceBanner compares it with the pager's page to notice a
	 * manual swipe.
	 */
	private int currentBanner = 0;
	ArrayList classes = new ArrayList(); //图标数据
	ArrayList goodsList = new ArrayList();
	/**
	 * Ensures only one delayed message chain is started however many times showBanners runs.
	 */
	private boolean carouselStarted; //是否已启动轮播
	
	ProgressDialog progressDialog;
	String schoolId, channelId;
	int page = 1;
	boolean hasMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidbuymain);
		
		schoolId = getIntent().getStringExtra("intentData");
		if(schoolId == null) schoolId = "1"; //未传入学校时用默认学校
		setupTopBar();
		initViews();
		loadBaseInfo();
		loadList();
	}
	
	private void setupTopBar() {
		findViewById(R.id.topbar_menu).setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		refreshLoadView = (LqcRefreshLoadView) findViewById(R.id.gbmain_lqcrefreshloadview);
		refreshLoadView.setRefreshListener(this, true, false);
		
		findViewById(R.id.gbmain_imgview).setOnClickListener(this);
		
		View header = LayoutInflater.from(this)
				.inflate(R.layout.header_guidbuymain, null);
		viewPager = (LqcViewPager) header.findViewById(R.id.lqc_viewpager);
		//调整轮播的高度
		RelativeLayout rlLayout = (RelativeLayout) viewPager.getParent();
		ViewGroup.LayoutParams params = rlLayout.getLayoutParams();
		// Banner area is 8/15 of the screen width high, so 1080 px wide gives 576 px. The parent's
		// existing params object is changed in place.
		params.height = mSession.getScreenWidth()*8/15;
		// The pager adapter holds the same bannerViews list that showBanners refills, so it must
		// be notified after each rebuild.
		viewPager.setAdapter(new BannerPagerAdapter(bannerViews, (RadioGroup) header.findViewById(R.id.img_point)));
		viewPager.setOnPageChangeListener(new BannerPageListener());
		indicatorGroup = (RadioGroup) header.findViewById(R.id.img_point);
		classContainer = (LinearLayout) header.findViewById(R.id.gbmain_class);
		gridView = (HeaderGridView)findViewById(R.id.gbmain_gridview);
		gridView.addHeaderView(header);
		gridAdapter = new GuidBuyMainItemAdapter(this, goodsList,
			R.layout.item_guidbuy, new String[] {}, new int[] {});
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}
	
	private void loadBaseInfo() {
		// The base info request is sent with no parameters.
		t params  = new t();
		     
        a_2 httpClient = new a_2();
        httpClient.a("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        httpClient.a(12000);
        httpClient.a(baseInfoUrl, params, new GuidBuyMainBaseInfoResponseHandler(this));
	}
	
	final void loadList() {
		progressDialog = LoadingDialog.show(this);
		
		t params  = new t();
		params.a("school_id", schoolId);
		// An empty channel_id is sent, unlike GuidBuyListActivity, which passes one from its
		// intent.
		params.a("channel_id", "");
		params.a("phone", mSession.getUserId());
		params.a("page", page);
		
		a_2 httpClient = new a_2();
        httpClient.a("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        httpClient.a(12000);
        httpClient.a(listUrl,params,new GuidBuyMainListResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are dropped before any branch runs.
		if(AppUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.topbar_menu:
			AnimUtil.animateClick(v, new GuidBuyMainMenuListener(this));
			break;
		case R.id.gbmain_imgview:
			AnimUtil.animateClick(v, new GuidBuyMainTopListener(this));
			break;
		default:
			// Banner images are the plain ImageViews registered here, tagged with their link, so
			// they open that link. Category tiles are inflated LinearLayouts tagged with their id
			// and go to GuidBuyMainClassListener.
			if(v instanceof ImageView){
				Intent intent = new Intent(this, GuidBuyDetailActivity.class);
				intent.putExtra("loadurl", (String) v.getTag());
				intent.putExtra("title", "推荐详情");
				startActivity(intent);
			}else if(v instanceof LinearLayout){
				AnimUtil.animateClick(v, new GuidBuyMainClassListener(this));
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GuidBuyDetailActivity.class);
		intent.putExtra("loadurl", (String) view.getTag());
		intent.putExtra("title", "商品详情");
		startActivity(intent);
	}
	
	final void showBanners() {
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Rebuilds from scratch: old pages and dots are dropped first so a refresh does not
		// duplicate them.
		int len = bannerData.size();
		bannerViews.clear();
		indicatorGroup.removeAllViews();
		for(int i=0; i<len; i++){
			final HashMap bannerMap = (HashMap) bannerData.get(i);
			
			ImageView imgView = new ImageView(this);
			imgView.setOnClickListener(this);
			imgView.setLayoutParams(params);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setTag(i);
			// This second setTag replaces the index, so onClick reads the link.
			imgView.setTag(bannerMap.get("link"));
			bannerViews.add(imgView);
			// Each image is requested with its banner index i and a GuidBuyMainBannerImageCallback
			// given this activity.
			ImageDownloader.getInstance(appContext).download(new GuidBuyMainBannerImageCallback(this), i, (String)bannerMap.get("imgUrl"));
			
			//设置轮播指示点
			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.drawable.radio_button_selector);
			radio.setButtonDrawable(android.R.color.transparent);
			// Dots are 14 by 14 pixels, with 5 px side margins and 3 px top and bottom margins.
			final RadioGroup.LayoutParams paramsPoint = new RadioGroup.LayoutParams(14, 14);
			paramsPoint.setMargins(5, 3, 5, 3);
			indicatorGroup.addView(radio,paramsPoint);
			if(i==0){ //默认第一张选中
				radio.setChecked(true);
			}
		}
		viewPager.getAdapter().notifyDataSetChanged();
		if(!carouselStarted){ //若未启动轮播
			carouselStarted = true;
			// Message 1 is queued on carouselHandler for 3 s later, and advanceBanner queues the
			// same message again each time it runs.
			carouselHandler.sendEmptyMessageDelayed(1, 3000); 
		}
	}
	
	public class BannerPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) { }
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageSelected(int position) {
			// If no dot exists for the page, this throws and the error is only printed.
			try {
				((RadioButton)indicatorGroup.getChildAt(viewPager.getCurrentItem())).setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	final void advanceBanner() {
		try {
			// Equal means nobody swiped since the last step, so move on and wrap: with 3 banners,
			// page 2 becomes 3, which resets to 0. If the user swiped, adopt their page and wait
			// one more period.
			if(currentBanner==viewPager.getCurrentItem()){
				currentBanner++;
				if(currentBanner>=bannerData.size()){
					currentBanner = 0;
				}
				viewPager.setCurrentItem(currentBanner);
				((RadioButton)indicatorGroup.getChildAt(currentBanner)).setChecked(true);
			}else{
				currentBanner = viewPager.getCurrentItem();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Queued after the try, so the timer keeps running even when a step throws, for example
		// when there are no banners and no dot exists.
		carouselHandler.sendEmptyMessageDelayed(1, 3000);
	}
	
	@SuppressLint("InflateParams")
	final void showClasses() {
		int len = classes.size();
		// Returning on an empty list also avoids dividing the screen width by zero below.
		if(len==0){ return; }
		
		classContainer.removeAllViews();
		// Tiles share the width equally: 1080 px and 5 classes give 216 px each.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mSession.getScreenWidth()/len	, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for(int i=0; i<len; i++){
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.layout_gbmain_class, null);
			view.setOnClickListener(this);
			// The tile layout must have the icon as child 0 and the name as child 1.
			ImageView imgView = (ImageView) view.getChildAt(0);
			TextView nameText = (TextView) view.getChildAt(1);
			
			HashMap map = (HashMap) classes.get(i);
			// The id tag marks the tile for onClick's LinearLayout branch.
			view.setTag(map.get("id"));
			ImageUtils.loadImage(imgView, (String)map.get("imgUrl"), 100);
			nameText.setText((String)map.get("name"));
			
			classContainer.addView(view, params);
		}
	}
	
	@Override
	public void onHeaderRefresh() {
		// Only page is reset here. Both the header data and the first goods page are requested
		// again.
		page = 1;
		loadBaseInfo();
		loadList();
	}

	@Override
	public void onFooterRefresh() {
		// More goods come only from the adapter trigger, so a footer pull just stops its
		// indicator.
		refreshLoadView.stopLoadMore();
	}
	
	class GuidBuyMainItemAdapter extends SimpleAdapter {
		
		public GuidBuyMainItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			
			// Binds the same way as GuidBuyListActivity's adapter: positions index goodsList, the
			// tag holds detailUrl for onItemClick, and platform must be an Integer.
			HashMap map = (HashMap) goodsList.get(position);
			v.setTag(map.get("detailUrl"));
			ImageView img = (ImageView) v.findViewById(R.id.item_img);
			TextView title = (TextView) v.findViewById(R.id.item_title);
			TextView price = (TextView) v.findViewById(R.id.item_price);
			TextView oldPrice = (TextView) v.findViewById(R.id.item_oldprice);
			TextView describe = (TextView) v.findViewById(R.id.item_describe);
			ImageView platform = (ImageView) v.findViewById(R.id.item_platform);
			
			ImageUtils.loadImage(img, (String)map.get("imgUrl"), mSession.getScreenWidth()/2);
			title.setText((String)map.get("title"));
			price.setText("￥"+(String)map.get("price"));
			oldPrice.setText("￥"+(String)map.get("oldPrice"));
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			describe.setText((String)map.get("describe"));
			int platformCode = (Integer) map.get("platform");
			if(platformCode==1){
				platform.setImageResource(R.drawable.taobao);
			}else if(platformCode==2){
				platform.setImageResource(R.drawable.tianmao);
			}else{
				platform.setImageResource(R.drawable.jd);
			}
			
		    // With 20 goods, drawing position 18 posts GuidBuyMainLoadMoreRunnable while hasMore
		    // is true. It is queued on the carousel handler, so it runs after getView returns.
		    if(position==(goodsList.size()-2) && hasMore){
		    	carouselHandler.post(new GuidBuyMainLoadMoreRunnable(GuidBuyMainActivity.this));
		    }

			return v;
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler carouselHandler = new GuidBuyMainHandler(this);
}
