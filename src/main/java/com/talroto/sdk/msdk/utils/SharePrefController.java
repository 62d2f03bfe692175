/*
 * Static helpers that read and write single string or boolean values in a named private
 * SharedPreferences file. Each call fetches the file by name, and Android keeps one cached
 * instance per name in a process.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SharePrefController {

    private static SharedPreferences getPrefs(String prefName, Context context) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static String getStringData(String prefName, Context context, String key, String defValue) {
        return getPrefs(prefName, context).getString(key, defValue);
    }

    public static void putStringData(String prefName, Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value, but a process killed before the write finishes can lose it.
        getPrefs(prefName, context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanData(String prefName, Context context, String key, boolean defValue) {
        // getBoolean throws ClassCastException if the key already holds a value of another type.
        return getPrefs(prefName, context).getBoolean(key, defValue);
    }

    public static void putBooleanData(String prefName, Context context, String key, boolean value) {
        getPrefs(prefName, context).edit().putBoolean(key, value).apply();
    }
}
