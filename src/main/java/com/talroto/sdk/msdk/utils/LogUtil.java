/*
 * Thin wrappers over android.util.Log that tag every message "SIMSDK" at warn, info or error
 * level.
 */
package com.talroto.sdk.msdk.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "SIMSDK";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
