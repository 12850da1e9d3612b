/*
 * Copies the image on the album viewer's current page into the system gallery once the save
 * button's click animation ends. The pager position indexes pageUrls, and the entry there must be
 * a local file path string. After the insert, a media scan broadcast for that file and a success
 * toast follow.
 */
package com.brivenor.courier.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.brivenor.courier.common.util.AnimUtil.AnimEndListener;
import com.brivenor.courier.common.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;

class SaveImageAnimListener implements AnimEndListener {
	final AlbumShowActivity activity;
	SaveImageAnimListener(AlbumShowActivity activity){
		this.activity = activity;
	}
	@Override
	public void animEnd(View v) {
		String path = (String) activity.pageUrls.get(activity.pager.getCurrentItem());
		File imageFile = new File(path);
		try {
			// A missing or unreadable file ends here with a failure toast, before the scan broadcast
			// and the success toast.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppUtils.showLongToast(activity.context, "下载到系统相册失败");
			return;
		}
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));//通知图库更新
		AppUtils.showLongToast(activity.context, "下载到系统相册成功");
	}
}
