/*
 * Static helpers for the app: toasts, including one held for a chosen time, MD5 hex digests,
 * dimension conversion, the contact popup and dialer, file copy and recursive delete, a
 * signing-certificate check, a click debounce and analytics events. Most helpers print or swallow
 * exceptions instead of throwing, so callers see failure only through results such as false or an
 * empty string.
 */
package com.brivenor.courier.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brivenor.courier.R;
import com.brivenor.courier.ui.dialog.ContactPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class AppUtils {
	
	/**
	 * Time of the previous isFastClick call in milliseconds; it is static, so every caller in the
	 * app shares one debounce window.
	 */
	private static long lastClickTime;
    
    private static TypedValue typedValueCache = new TypedValue();
    
    public static void reportEvent(String ev, String desc) {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void clearCookies(CookieManager cookieStore) {
        cookieStore.removeAllCookies(null);
    }

    public static void showError(Context context, int errcode, String info) {
        showShortToast(context, info);
    }

    public static void showShortToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses a long toast plus a ToastCanceler posted after duration milliseconds to cut it short.
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public static void showToast(Context context,String content, int duration) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        new Handler().postDelayed(new ToastCanceler(toast), duration);
        // 3500 ms is the display time of a long toast. For example, 8000 runs the loop at 8000 and
        // 4500, giving two extra toasts before toast.
        for (; duration > 3500; duration -= 3500) {
            showShortToast(context, content);
        }
        toast.show();
    }
    
    /**
     * Hashes the UTF-8 bytes of src and returns 32 lowercase hex characters; if either checked
     * exception occurs the trace is printed and an empty string is returned.
     */
    public static String md5(String src) {
        try {
            byte[] bytes = src.getBytes("utf8");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes, 0, bytes.length);
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String toHex(byte[] md) {
        char str[] = new char[2 * md.length];
        int k = 0;
        for (int i = 0; i < md.length; i++) {
            byte b = md[i];
            // b is sign-extended to int before the shift, so the mask is needed: for 0xff (-1) the
            // shift gives 0x0fffffff and the mask leaves 15, which maps to 'f'.
            str[k++] = "0123456789abcdef".charAt(b >>> 4 & 0xf);
            str[k++] = "0123456789abcdef".charAt(b & 0xf);
        }
        return new String(str);
    }

    /** 尺寸资源换算为 setTextSize 使用的 sp 值 */
    public static float getDimen(Context context, int id) {
        // Divides the pixel size by scaledDensity, so a 24 px dimension at scaledDensity 2.0 gives
        // 12, ready for setTextSize in sp.
        return context.getResources().getDimension(id) / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** 联系客服：底部弹出客服电话和QQ */
    public static void contactService(Activity activity, String tel, String qq) {
        ContactPopupWindow popup = new ContactPopupWindow(activity, tel, qq);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static void dial(Context context, String callNumber) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // NEW_TASK lets a non-Activity context start it, and any failure, such as no dialer
            // app, is printed and ignored.
            Intent callIntent =
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 复制文件，返回是否复制成功 */
    public static boolean copyFile(String oldPath, String newPath) {
        // Returns false when oldPath does not exist or any exception occurs; newPath is created or
        // overwritten, and a failure midway can leave it partly written.
        try {
            // 文件存在时
            if (new File(oldPath).exists()) {
                try (InputStream inStream = new FileInputStream(oldPath);
                        // 读入原文件
                        FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[10240];
                    int byteread;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Depth-first: a directory's children are deleted before the directory itself, and a path that
     * does not exist is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            // Reached after the children are gone, since a directory must be empty for delete to
            // succeed.
            file.delete();
        }
    }
    
    // kills the process when the signing certificate's hash does not match
    public static void checkSignature(Context context) {
    	try {
    	     PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),  
    	             PackageManager.GET_SIGNATURES); 
    	     // Only the first signing certificate is checked; its bytes pass through a_2.a and the
    	     // returned string must equal the constant below. A package that cannot be found leads
    	     // to the same kill.
    	     String signature = com.tencent.mm.a.a_2.a(packageInfo.signatures[0].toByteArray());
    	     if(!"ef616d673880ff2adf6ff53a4a28577a".equals(signature)){
    	    	 android.os.Process.killProcess(android.os.Process.myPid());
    	     }
    	} catch (PackageManager.NameNotFoundException e) {
    		android.os.Process.killProcess(android.os.Process.myPid());	  
    	}
    }
    
    /**
     * Returns true when the previous call was under 800 ms ago, and updates the timestamp on every
     * call. With a last call at 1,000 ms, a call at 1,500 gives gap 500 and true, and one at 2,000
     * gives gap 500 and true again, so clicks 500 ms apart are always fast. The first call
     * compares against 0 and returns false.
     */
    public static boolean isFastClick() {  
        long time = System.currentTimeMillis();   
        int MIN_CLICK_DELAY_TIME = 800; 
        boolean fast = false;
        long gap = time - lastClickTime;  
        // The lower bound also counts a clock set back by less than 800 ms as a fast click.
        if (gap < MIN_CLICK_DELAY_TIME && gap > -MIN_CLICK_DELAY_TIME) {  
            fast = true;  
            lastClickTime = System.currentTimeMillis();
        }else{
        	lastClickTime = System.currentTimeMillis();
        	fast = false;
        }
        return fast;  
    }
    
    public static void recordEvent(Context context,String eventId){
    	MobclickAgent.onEvent(context, eventId);
    }
    
    public static void recordEventWithParams(Context context,String eventId,HashMap params,int time){
    	MobclickAgent.onEventValue(context, eventId,params,time);
    }
    
}
