/*
 * Receives the outcome of the avatar download started by AppPrefs.setHeadImgUrl. On success it
 * stores the path the downloader returns and notifies observers under "head_imgurl"; on failure it
 * does nothing, so the original URL stays saved.
 */
package com.brivenor.courier;

import com.brivenor.courier.common.download.ImageDownloader;

class AvatarDownloadCallback implements ImageDownloader.DownloadListener {
	final AppPrefs appPrefs;

	AvatarDownloadCallback(AppPrefs appPrefs) {
		this.appPrefs = appPrefs;
	}

	@Override
	public void onDownLoadSuccess(int id, String imgUrl) {
		appPrefs.saveImgUrl(imgUrl);
		appPrefs.notifyChange("head_imgurl", "");
	}

	@Override
	public void onDownLoadFail(int id, String imgUrl) {}
}
