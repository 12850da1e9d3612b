/*
 * Shows items in a three-column vertical staggered grid and returns the tapped item to the calling
 * activity. The loader with id 0 is started with loaderCallbacks before the layout is set, and the
 * adapter starts empty. A tap (action 2) puts the item's string form under the extra imgPath, sets
 * result code 2 and finishes.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.brivenor.courier.R;
import com.brivenor.courier.common.adapter.ItemActionListener;
import com.brivenor.courier.common.adapter.ItemAdapter;
import com.brivenor.courier.common.base.BaseFragmentActivity;
import com.brivenor.courier.common.util.AppUtils;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "InflateParams"})
public class PhotoAlbumActivity extends BaseFragmentActivity implements ItemActionListener {

	LoaderManager.LoaderCallbacks loaderCallbacks = new PhotoLoaderCallbacks(this);
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ItemAdapter adapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		
		getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
		
		setContentView(R.layout.activity_photo_album);
		
		initTitle();
		initRecyclerView();
	}

	
	private void initTitle() {
		mHolder.setText(R.id.topbar_name, "");
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initRecyclerView() {
		RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);
		rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		adapter = new ItemAdapter(PhotoAlbumActivity.this, new ArrayList(), R.layout.item_photo);
		rv.setAdapter(adapter);
		adapter.setItemListener(this, false, true, false);
	}
	
	
	@Override
	public void finish() {
		// Pending loading tasks are cleared before the activity closes, both on the tap path and
		// on any other call to finish.
		adapter.clearLoadingTasks();
		super.finish();
	}


	@Override
	public void onItemAction(int action, int position, View view, Object obj) {
		switch (action) {
		case 2:
			// Drops rapid repeat taps and any position at or past the item count, so getItem is
			// only called with an index in range.
			if (AppUtils.isFastClick() || position >= adapter.getItemCount()) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("imgPath", adapter.getItem(position).toString());
			setResult(2, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
