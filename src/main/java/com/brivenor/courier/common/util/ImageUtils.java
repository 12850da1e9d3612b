/*
 * Puts images into ImageViews, as the image or as the background, with BitmapCache as the store
 * shared under the key imagePath. loadImage and loadBackgroundImage show a cached bitmap at once;
 * on a miss they start an ImageDownloader download whose listener decodes the file, caches it
 * under imagePath and calls back into setImage or setBackgroundImage. A null or empty path shows a
 * placeholder resource. loadCircleImage decodes a local file and caches a circular crop of it. The
 * setters catch OutOfMemoryError and other exceptions and only print them.
 */
package com.brivenor.courier.common.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivenor.courier.R;
import com.brivenor.courier.common.download.ImageDownloader;

@SuppressLint("NewApi")
public class ImageUtils {
    
    /**
     * Loads the main_wo resource through the cache, keyed by its resource id, and sets it as the
     * background.
     */
    static void setDefaultBackground(ImageView imageView) {
		try {    
	        Resources resources = imageView.getResources();
	        Bitmap bitmap = BitmapCache.getInstance().loadBitmap(R.mipmap.main_wo);
	        Drawable drawable = null;
	        // setBackground exists from API 16; older versions need setBackgroundDrawable.
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
	        	drawable = new BitmapDrawable(resources, bitmap);
	        	imageView.setBackground(drawable);
	        }else{
	        	drawable = new BitmapDrawable(resources, bitmap);
	        	imageView.setBackgroundDrawable(drawable);
	        }
	    } catch (OutOfMemoryError error) {
	        error.printStackTrace();
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    static void setBackgroundImage(ImageView imageView, String imagePath, boolean needAnimation) {
    	try {    
	        Resources resources = imageView.getResources();
	        // Reads the bitmap the caller put under imagePath, as the download listener and
	        // loadBackgroundImage's cache check arrange.
	        Bitmap bitmap = BitmapCache.getInstance().getBitmap(imagePath);
	        Drawable drawable = null;
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
	        	drawable = new BitmapDrawable(resources, bitmap);
	        	imageView.setBackground(drawable);
	        }else{
	        	drawable = new BitmapDrawable(resources, bitmap);
	        	imageView.setBackgroundDrawable(drawable);
	        }
	        if(needAnimation){
	        	AnimUtil.playAnimation(imageView);
	        }
    	} catch (OutOfMemoryError error) {
	        error.printStackTrace();
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    static void setImage(ImageView imageView, String imagePath, boolean needAnimation) {
        try  {    
            BitmapCache cache = BitmapCache.getInstance();
            // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(cache.getBitmap(imagePath));
            if(needAnimation){
   	        	AnimUtil.playAnimation(imageView);
   	        }
        }catch (OutOfMemoryError error) {
            error.printStackTrace();
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
     
    static void setEmptyImage(ImageView imageView) {
        try {
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	// Shows the empty_photo placeholder, which loadBitmap decodes and returns from the
        	// cache under its resource id.
        	imageView.setImageBitmap(BitmapCache.getInstance().loadBitmap(R.mipmap.empty_photo));
        }catch (OutOfMemoryError error) {
            error.printStackTrace();
        }catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void loadImage(ImageView imageView, String imagePath, int showSize) {	
    	// A hit shows the cached bitmap without animation; a miss downloads with a transaction id
    	// taken from the current time cast to int.
    	if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            if (BitmapCache.getInstance().containsBitmap(imagePath)) {
                setImage(imageView, imagePath, false);
            } else {
                ImageDownloader.getInstance(
                		imageView.getContext().getApplicationContext()).download(new EmptyImageDownloadListener(showSize, imageView, imagePath), (int)System.currentTimeMillis(), imagePath);
            }
        } else {
            setEmptyImage(imageView);
        }
    }
    
    public static void loadBackgroundImage(ImageView imageView, String imagePath, int showSize) {
    	if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            if (BitmapCache.getInstance().containsBitmap(imagePath)) {
            	setBackgroundImage(imageView, imagePath, false);
            } else {
            	// The listener holds the view, size and path so the later callback can cache and
            	// display the result.
            	BackgroundImageDownloadListener listener = new BackgroundImageDownloadListener(showSize, imageView, imagePath);
                ImageDownloader.getInstance(imageView.getContext().getApplicationContext()).download(listener, (int)System.currentTimeMillis(), imagePath);
            }
        } else {
        	setDefaultBackground(imageView);
        }
	}
    
    public static void loadCircleImage(String imagePath, ImageView imageView) {  	
		// imagePath is read here as a local file, decoded toward 100 px wide; the guidbuydefault
		// resource is the fallback, so null means both failed.
		Bitmap bitmap = BitmapCache.getInstance().loadBitmap(imagePath, 100, R.mipmap.guidbuydefault);
		if(bitmap==null){
			setDefaultBackground(imageView);
		}else{
			 Bitmap circleBitmap = circleCrop(bitmap);
	         // putBitmap skips a key already present, so an entry cached earlier under imagePath
	         // stays and is what setImage shows; a null crop is not stored either.
	         BitmapCache.getInstance().putBitmap(imagePath, circleBitmap);
	         setImage(imageView, imagePath, true);
	        }
	}
    
    /**
     * Cuts a centred square the size of the shorter side and masks it to a circle; a null source
     * or any exception gives null.
     */
    public static Bitmap circleCrop(Bitmap source) {
	  Bitmap target = null;
	  if(source!=null){
	    try {  
	    int width = source.getWidth(); 
	    int height = source.getHeight(); 
	    Rect srcRect = null,dstRect = null;  
	    float centerX=0,left=0,right=0,top=0,bottom=0,radius=0,centerY=0,targetWidth=0,targetHeight=0;
	    if (width <= height) {    
	             radius = centerY = centerX = width / 2;    
	             top = 0f;    
	             bottom = width;    
	             left = 0;    
	             right = width;   
	             targetWidth = targetHeight = width;
	         } else {    
	             // For a 300 by 200 bitmap: radius 100, left 50, right 250, so the source square
	             // 50..250 by 0..200 becomes a 200 by 200 target.
	             radius = centerY = centerX = height / 2;    
	             left = (width -height) / 2;    
	             right = width - left;    
	             top = 0f;    
	             bottom = height;   
	             targetWidth = targetHeight = height;
	         }  
	         target = Bitmap.createBitmap((int)targetWidth, (int)targetHeight, Bitmap.Config.ARGB_8888); 
	         Canvas canvas = new Canvas(target);
	         Paint paint = new Paint();
	         srcRect = new Rect((int)left, (int)top, (int)right, (int)bottom); 
	         dstRect = new Rect(0, 0, (int)targetWidth, (int)targetHeight);
	         paint.setAntiAlias(true);   
	         canvas.drawARGB(0, 0, 0, 0);  
	         paint.setColor(0xff424242);   
	         // The opaque circle is the mask: with SRC_IN the next draw keeps source pixels only
	         // where the circle was painted, leaving the corners transparent.
	         canvas.drawCircle(centerX, centerY, radius, paint);    
	         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));    
	         canvas.drawBitmap(source, srcRect, dstRect, paint);  
	      } catch (Exception e) {
	    	  e.printStackTrace();
			return null;
		 }
		}
	  return target;
	}

}
