/*
 * Download listener for GuidBuyMainActivity's banners: the download id doubles as an index into
 * bannerViews, so ids must match banner positions.
 */
package com.brivenor.courier.ui.activity;

import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.download.ImageDownloader;
import com.brivenor.courier.common.util.BitmapCache;

/**
 * Puts a downloaded banner image into the banner view of the same index.
 */
class GuidBuyMainBannerImageCallback implements ImageDownloader.DownloadListener {
	final GuidBuyMainActivity activity;

	GuidBuyMainBannerImageCallback(GuidBuyMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The bitmap comes from the shared BitmapCache, sized to the screen width, with guidbuydefault
	 * as fallback.
	 */
	@Override
	public void onDownLoadSuccess(int id, String localPath) {
		((ImageView) activity.bannerViews.get(id)).setImageBitmap(
				BitmapCache.getInstance().loadBitmap(localPath, activity.mSession.getScreenWidth(), R.mipmap.guidbuydefault));
	}

	/**
	 * A failed download shows that same default image.
	 */
	@Override
	public void onDownLoadFail(int id, String msg) {
		((ImageView) activity.bannerViews.get(id)).setImageResource(R.mipmap.guidbuydefault);
	}
}
