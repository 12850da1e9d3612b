/*
 * Shows the wallet screen: a header with the balance and a top-up button above a paged list of
 * income records from queryIncomeBill. Pages load one at a time. When onItemAction reports action
 * 1 at the last position, page is increased and loadPage runs. onSuccess appends the records, and
 * onFailure steps page back so the same page is asked for again. A page of exactly 10 records
 * means more may follow.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.CoinRecord;
import com.brivenor.courier.common.adapter.DividerDecoration;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.util.AnimUtil;
import com.brivenor.courier.common.util.AppUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class MyCoinsActivity extends BaseActivity
        implements OnClickListener, ItemActionListener, ResponseListener {
	private ItemAdapter adapter;
    private TextView balanceView;
	// items is the list handed to the adapter, and records are added to it as pages load.
	private ArrayList items = new ArrayList();
    // page is 1-based and is sent with each request.
    private int page = 1;
    // Once false, reaching the last item no longer requests a page.
    private boolean hasMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_recyceview);
		initTitle(); 
		initList();
        loadPage();
	}
	
	@SuppressLint("ResourceAsColor")
	private void initTitle() {
		mHolder.setText(R.id.topbar_name, "我的钱包"); 
	}

	private void initList() {
		// header
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_mycoins_head, null);
		balanceView = (TextView) headView.findViewById(R.id.mycoins_show);
		headView.findViewById(R.id.mycoins_topup).setOnClickListener(this);
		// list
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
		adapter = new ItemAdapter(this, items, R.layout.item_payment_details);
		adapter.addHeaderView(headView);
		adapter.setItemListener(this, true, false, false);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows credits in hundredths on every resume: 550 shows 5.5, and 1200 shows 12.0.
		balanceView.setText("" + mSession.getCredits()/100.00);
	}
	
	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.mycoins_topup: // 充值
			AnimUtil.animateClick(v, new TopUpAnimListener(this));
			break; 
		}
	}

    /**
     * 加载第page页的内容
     */
    private void loadPage() {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        // page is the only request parameter. The first page passes the activity as the request's
        // context, and later pages pass the application context.
        map.put("page", page);
        if (page > 1) {
            new HttpRequester(appContext).send(this, ApiActions.queryIncomeBill, map);
        } else {
            new HttpRequester(this).send(this, ApiActions.queryIncomeBill, map);
        }
    }
    
	@Override
	public void onSuccess(int actionId, String entity) {
		try {
			JSONObject json = new JSONObject(entity);
			JSONArray jsonArray = json.getJSONArray("incomeBillList");
			int length = jsonArray.length();
			// Exactly 10 records means another page may exist, so 7 records ends paging. A final
			// page of exactly 10 still allows one more request, which returns empty.
			hasMore = length == 10;
			// The first page fills items directly and refreshes the whole adapter. Later pages add
			// each record at the current end of items.
			if (page == 1) {
				for (int i=0; i<length; i++) {
					items.add(new CoinRecord(jsonArray.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} else {
				for (int i=0; i<length; i++) {
					adapter.addItem(items.size(), new CoinRecord(jsonArray.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int actionId, int statusCode, String msg) {
		// The failed page is asked for again at the next scroll to the bottom.
		if (page > 1) {
			page--;
		}
	}

	@Override
	public void onItemAction(int actionId, int position, View v, Object o) {
		if (actionId == 1) {
			// Only the last position requests the next page, and only while hasMore holds. The
			// end-of-list toast appears only past position 10, so a short single page shows no
			// toast.
			if (position == items.size() - 1) {
                if (hasMore) {
                    page++;
                    loadPage();
                } else if (position > 10) {
                    AppUtils.showToast(appContext, "已经到底了");
                }
			}
		}
	}
}
