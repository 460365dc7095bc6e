/*
 * Reports connectivity as 0, 1 or 2 and reformats times from the server's "yyyy-MM-dd HH:mm:ss"
 * into shorter display patterns.
 */
package com.wx.elekta.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    // 服务器的时间格式
    private static final String M_SEVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String M_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * 网络状态：0 无网络，1 WiFi，2 其他网络
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not connected all count
        // as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 当前时间
     */
    public static String getStringDate() {
        return new SimpleDateFormat(M_DATE_FORMAT).format(new Date());
    }

    /**
     * 服务器时间的 时:分
     */
    public static String getTime(String severTime) {
        return format(severTime, "HH:mm");
    }

    /**
     * 服务器时间，格式同 getStringDate
     */
    public static String getDate(String severTime) {
        return format(severTime, M_DATE_FORMAT);
    }

    private static String format(String severTime, String pattern) {
        try {
            // New formatters on each call, in the default locale; e.g. "2017-05-02 08:30:00"
            // becomes "08:30" for getTime and "2017-05-02 08:30" for getDate.
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat(M_SEVER_FORMAT).parse(severTime));
        } catch (ParseException | NullPointerException e) {
            // Input that cannot be parsed comes back unchanged, and null comes back as null.
            return severTime;
        }
    }
}
