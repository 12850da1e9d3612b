/*
 * Lists goods for one school and channel, taken from the intentData and intentIndex extras, in a
 * grid filled page by page. Each request posts school_id, channel_id, phone and page and passes
 * GuidBuyListResponseHandler, built with this activity, so it can reach goodsList, page, hasMore
 * and progressDialog. The adapter reads goodsList directly; when the second-to-last cell is drawn
 * and hasMore is set, it posts GuidBuyListLoadMoreRunnable to handler. Pull-down resets to page 1,
 * and tapping a cell opens its detail URL in GuidBuyDetailActivity.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.a.a.a.a_2;
import com.a.a.a.t;
import com.brivenor.courier.R;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.ImageUtils;
import com.brivenor.courier.common.widget2.LoadingDialog;
import com.brivenor.courier.common.widget2.LqcRefreshLoadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidBuyListActivity extends BaseActivity implements 
View.OnClickListener, AdapterView.OnItemClickListener, LqcRefreshLoadView.RefreshListener {
	
	private Intent intent;
	private String schoolId, channelId;
	LqcRefreshLoadView refreshLoadView;
	private GridView gridView;
	GuidBuyListItemAdapter adapter;
	private final String listUrl = "https://api.shop.example/API/Get/get_list";
	ProgressDialog progressDialog;
	String platformUrl;
	/**
	 * Rows are HashMaps with detailUrl, imgUrl, title, price, oldPrice, describe and platform
	 * entries. The same list object is given to the adapter, so clearing it here also empties what
	 * the adapter reads.
	 */
	ArrayList goodsList = new ArrayList();
	/**
	 * Page number sent with the next request; pull-down puts it back to 1.
	 */
	int page = 1;
	boolean hasMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidbuylist);
		
		intent = getIntent();
		schoolId = intent.getStringExtra("intentData");
		channelId = intent.getStringExtra("intentIndex");
		platformUrl = intent.getStringExtra("platformUrl");
		setupTopBar();
		initViews();
		loadList();
	}
	
	private void setupTopBar() {
		((TextView)findViewById(R.id.topbar_name)).setText(intent.getStringExtra("title"));
		findViewById(R.id.topbar_menu).setOnClickListener(this);
	}
	
	private void initViews() {
		refreshLoadView = (LqcRefreshLoadView) findViewById(R.id.gblist_lqcrefreshloadview);
		refreshLoadView.setRefreshListener(this, true, false);
		
		findViewById(R.id.gbmain_imgview).setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.gblist_gridview);
		adapter = new GuidBuyListItemAdapter(this, goodsList, 
			R.layout.item_guidbuy, new String[] {}, new int[] {});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	
	final void loadList() {
		// A new dialog is shown and the field overwritten on every call, so it outlives this
		// method.
		progressDialog = LoadingDialog.show(this);
		
		t params = new t();
		params.a("school_id", schoolId);
		params.a("channel_id", channelId);
		params.a("phone", mSession.getUserId());
		params.a("page", page);
		
		a_2 httpClient = new a_2();
		httpClient.a("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		httpClient.a(12000);
		httpClient.a(listUrl, params, new GuidBuyListResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_menu:
			AnimUtil.animateClick(v, new GuidBuyListMenuListener(this));
			break;
		case R.id.gbmain_imgview:
			AnimUtil.animateClick(v, new GuidBuyListTopListener(this));
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GuidBuyDetailActivity.class);
		// The tag is the row's detailUrl, set in getView, so each cell carries its own link.
		intent.putExtra("loadurl", (String) view.getTag());
		intent.putExtra("title", "商品详情");
		startActivity(intent);
	}
	
	//下拉刷新中监听
	@Override
	public void onHeaderRefresh() {
		page = 1;
		// Cleared before the request so no old rows remain when page 1 is asked for again.
		goodsList.clear();
		loadList();
	}

	@Override
	public void onFooterRefresh() {
		// More pages come only from the trigger in getView, so a footer pull just stops its
		// indicator.
		refreshLoadView.stopLoadMore();
	}
	
	class GuidBuyListItemAdapter extends SimpleAdapter {

		public GuidBuyListItemAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Positions index goodsList directly, so it must be the same list the adapter was
			// built with.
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
			// platform must hold an Integer. Codes 1 and 2 each pick their own badge, and every
			// other code shows the third one.
			int platformCode = (Integer) map.get("platform");
			if(platformCode==1){
				platform.setImageResource(R.drawable.taobao);
			}else if(platformCode==2){
				platform.setImageResource(R.drawable.tianmao);
			}else{
				platform.setImageResource(R.drawable.jd);
			}
			
		    // Example: with 20 rows the trigger fires when position 18 is drawn, and posting to
		    // handler runs the load after getView returns. It can fire again each time that cell
		    // is redrawn while hasMore stays true.
		    if(position==(goodsList.size()-2) && hasMore){
		    	handler.post(new GuidBuyListLoadMoreRunnable(GuidBuyListActivity.this));
		    }

			return v;
		}
		
	}
	
	/**
	 * Created as the instance is built, before onCreate, so it exists before the adapter can post
	 * to it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new GuidBuyListHandler(this);
	
}
