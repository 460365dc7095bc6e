/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null",
 * and the one-argument e always uses the fixed tag.
 */
package com.wx.elekta.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
    private static final String TAG = "elekta";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
