/*
 * Fills the photo album activity's adapter with image file paths from shared storage.
 * onCreateLoader builds a query for each image's path, newest first, and onLoadFinished passes the
 * resulting cursor to handleCursor. handleCursor appends the paths, or shows a toast and closes
 * the activity when none match.
 */
package com.brivenor.courier.ui.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.brivenor.courier.common.util.AppUtils;

/**
 * 获取图片的操作实现
 *
 */
class PhotoLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	
	final PhotoAlbumActivity activity;
	PhotoLoaderCallbacks(PhotoAlbumActivity activity){
		this.activity = activity;
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public Loader onCreateLoader(int id, Bundle args) {
		// The arguments bind to the three placeholders in order: 20 * 1024 = 20480 bytes for size,
		// then 100 for width and 100 for height.
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		//过滤掉小于20k，小于100分辨率的图片
        return new CursorLoader( activity, imageUri,
                            new String[]{ MediaStore.Images.Media.DATA },
                            MediaStore.Images.Media.SIZE + " > ? AND " + MediaStore.Images.Media.WIDTH + " > ? AND " + MediaStore.Images.Media.HEIGHT + " > ? ",
                            new String[]{20 * 1024 + "", 100 + "", 100 + ""}, MediaStore.Images.Media.DATE_ADDED + " DESC");
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleCursor(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {}
	
	/**
	 * 拿到图片后的操作
	 */
	public void handleCursor(Loader loader, Cursor cursor){
		// Each path is appended at the current end of the adapter, and the loop stops early once
		// the activity is finishing. An exception is logged and leaves the paths already added in
		// place.
		if(cursor.moveToFirst()){
			try {
				do {
					String path = cursor.getString(0);
					activity.adapter.addItem(activity.adapter.getItemCount(), path);
				} while (cursor.moveToNext() && !activity.isFinishing());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			AppUtils.showShortToast(activity.context, "SD卡暂无图片");
			activity.finish();
		}
	}
}
