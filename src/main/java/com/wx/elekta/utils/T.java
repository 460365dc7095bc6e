/*
 * Shows a toast at once in a long or short length; like any Toast, it needs a thread with a
 * Looper, normally the main one.
 */
package com.wx.elekta.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 */
public class T {
    public static void show(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
