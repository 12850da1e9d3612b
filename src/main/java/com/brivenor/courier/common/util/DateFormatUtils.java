package com.brivenor.courier.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

    public static String formatTime(long ts) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Uses the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(ts));
    }

}
