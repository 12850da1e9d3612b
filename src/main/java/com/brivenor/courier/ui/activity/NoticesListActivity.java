/*
 * Lists notices fetched page by page from getNotices, and opens a tapped notice's URL in a web
 * page. The list is stacked from the end, each received notice is added at index 0, and
 * NoticesScrollListener is attached for scroll events. loadFinished is cleared when a request
 * starts and set again on success, on a parse error or on failure, and a failed later page steps
 * page back.
 */
package com.brivenor.courier.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.ApiActions;
import com.brivenor.courier.common.HttpRequester;
import com.brivenor.courier.common.HttpRequester.ResponseListener;
import com.brivenor.courier.common.base.BaseActivity;
import com.brivenor.courier.common.model.Article;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesListActivity extends BaseActivity
        implements ItemActionListener, ResponseListener {
	
	private RecyclerView recyclerView;
	private ItemAdapter adapter;
	private ArrayList notices = new ArrayList();
    /**
     * Stays false while a request is in flight.
     */
    boolean loadFinished;
	int page = 1;
    boolean hasMore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_recyceview);
		initTitle();
		initList();
        loadPage();
	}
	
	private void initTitle() {
		mHolder.setText(R.id.topbar_name, "消息通知"); 
	}

	private void initList() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Items are stacked from the bottom of the view.
		layoutManager.setStackFromEnd(true); 
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ItemAdapter(this, notices, R.layout.item_notice);
		recyclerView.setAdapter(adapter); 
		adapter.setItemListener(this, false, true, false);
		
		recyclerView.setOnScrollListener(new NoticesScrollListener(this));
	}
	
    /**
     * Synchronized on the activity; each call resets loadFinished and sends the current page.
     */
    synchronized final void loadPage() {
        loadFinished = false;
        TreeMap<String, Object> map = new TreeMap<String, Object>(); 
        map.put("page", page);
        new HttpRequester(this).send(this, ApiActions.getNotices, map);
    } 
    
	@Override
	public void onSuccess(int actionId, String entity) {
        try {
            JSONArray jsonArray = new JSONObject(entity).getJSONArray("noticesList"); 
            int length = jsonArray.length();
            // Exactly 10 notices means more may follow; fewer ends paging.
            hasMore = length == 10; 
            for (int i=0; i<length; i++) {
                // Every notice is added at index 0, ahead of those already in the list.
                adapter.addItem(0, new Article(jsonArray.getJSONObject(i)));
            }
            loadFinished = true; 
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error also marks loading finished, so later pages can still load.
            loadFinished = true;
        }
    }
	
	@Override
	public void onFailure(int actionId, int statusCode, String msg) {
        // Failure also marks loading finished, and the failed page is asked for again at the next scroll.
        loadFinished = true;
        if (page > 1) {
            page--;
        }
    }
	
	@Override
	public void onItemAction(int actionId, int position, View v, Object o) {
		if (actionId == 2) {
			// Action 2 opens a notice, and the bounds check ignores any position outside notices.
			if (position >= 0 && position < notices.size()) {
				String url = ((Article) notices.get(position)).getUrl();
				app.openWebPage(this, url, "闪电帮");
			}
		}
	}
}
