/*
 * Download callback for ImageUtils.loadBackgroundImage that turns a finished download into the
 * view's background, or shows the default background on failure.
 */
package com.brivenor.courier.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.download.ImageDownloader;

final class BackgroundImageDownloadListener implements ImageDownloader.DownloadListener {

    final int size;
    final ImageView view;
    final String imagePath;

    BackgroundImageDownloadListener(int size, ImageView view, String imagePath) {
        this.size = size;
        this.view = view;
        this.imagePath = imagePath;
    }

    @Override
    public void onDownLoadSuccess(int transactionId, String filePath) {
    	  // filePath is where the download landed, while imagePath is the cache key that
    	  // setBackgroundImage reads; if the file cannot be decoded, the main_wo resource bitmap
    	  // comes back and is what gets cached under imagePath.
    	  Bitmap bitmap = BitmapCache.getInstance().loadBitmap(filePath, size, R.mipmap.main_wo);
    	  if(bitmap==null){
    		  ImageUtils.setDefaultBackground(view);
    	  }else {
    		  BitmapCache.getInstance().putBitmap(imagePath, bitmap);
              ImageUtils.setBackgroundImage(view, imagePath, true);
    	  }
    }

    @Override
    public void onDownLoadFail(int transactionId, String imagePath) {
        ImageUtils.setDefaultBackground(view);
    }

}
