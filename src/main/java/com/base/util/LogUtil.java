/*
 * Writes debug, info and error lines under one tag.
 */
package com.base.util;

import android.util.Log;

/**
 * SDK log, under the "LManager" tag.
 */
public class LogUtil {

    static final String TAG = "LManager";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
