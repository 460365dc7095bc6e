/*
 * Shows a long toast and cancels it after the given milliseconds on the main looper, so the toast
 * can be cut shorter than LENGTH_LONG but never kept longer.
 */
package com.wx.elekta.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示指定时长（毫秒）的 Toast
 */
public class ToastUtil {
    public static void show(Context context, String text, int duration) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    public static void show(Context context, int resId, int duration) {
        // The resource id is turned into text first, so it must name a string resource.
        show(context, context.getString(resId), duration);
    }
}
