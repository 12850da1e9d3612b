/*
 * Download callback for ImageUtils.loadImage that decodes the finished file, caches it under
 * imagePath and sets it as the view's image, or shows the empty_photo placeholder on failure.
 */
package com.brivenor.courier.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.download.ImageDownloader;

final class EmptyImageDownloadListener implements ImageDownloader.DownloadListener {

    final int size;
    final ImageView view;
    final String imagePath;

    EmptyImageDownloadListener(int size, ImageView view, String imagePath) {
        this.size = size;
        this.view = view;
        this.imagePath = imagePath;
    }

    @Override
    public void onDownLoadSuccess(int transactionId, String filePath) {
    	  // Downsampled toward size pixels wide; an undecodable file yields the empty_photo
    	  // resource instead, which is then cached under imagePath and shown without animation.
    	  Bitmap bitmap = BitmapCache.getInstance().loadBitmap(filePath, size, R.mipmap.empty_photo);
    	  if(bitmap==null){
    		  ImageUtils.setEmptyImage(view);
    	  }else {
    		  BitmapCache.getInstance().putBitmap(imagePath, bitmap);
              ImageUtils.setImage(view, imagePath,false);
    	  }
    }

    @Override
    public void onDownLoadFail(int transactionId, String imagePath) {
        ImageUtils.setEmptyImage(view);
    }

}
