/*
 * Formats times with a new SimpleDateFormat on each call, so no formatter is shared between
 * threads; both methods use the device's default time zone.
 */
package com.brivenor.courier.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

    public static String formatTime(long ts) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(ts));
    }

    /** 今天、昨天的日期返回“今天”“昨天”，其他日期返回空串 */
    public static String formatDate(String year, String month, String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Compares text, so month and day must be zero-padded: month "3" builds "-3-" and never
        // matches the formatter's "03".
        String date = year + "-" + month + "-" + day;
        long now = System.currentTimeMillis();
        if (date.equals(format.format(new Date(now)))) {
            return "今天";
        }
        return date.equals(format.format(new Date(now - 24 * 3600 * 1000L))) ? "昨天" : "";
    }

}
