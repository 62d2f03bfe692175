/*
 * Keeps the login state in the single "simsdk_login" SharedPreferences file through the static
 * helpers inherited from SharePrefController. It stores the name the player typed, that password,
 * the user name the server returned, the login token and a logged-in flag. Each getter falls back
 * to an empty string or false when nothing was stored, so callers cannot tell a saved empty value
 * from a missing one.
 */
package com.talroto.sdk.msdk.model.login;

import android.content.Context;

import com.talroto.sdk.msdk.utils.SharePrefController;

/**
 * 登录数据存储
 */
public class LoginDataConfig extends SharePrefController {

    /**
     * All five keys share this one file, so clearing it resets every value below at once.
     */
    private static final String PREF_NAME = "simsdk_login";

    private static final String KEY_ACCOUNT_UNAME = "account_uname";
    private static final String KEY_ACCOUNT_PWD = "account_pwd";
    private static final String KEY_LOGIN_UNAME = "login_uname";
    private static final String KEY_WK_LOGIN_TOKEN = "wk_login_token";
    private static final String KEY_IS_LOGIN = "is_login";

    /**
     * 玩家输入的账号（账号或手机号）
     */
    public static String getAccountUname(Context context) {
        // Returns "" until setAccountUname has been called, for example on a first launch.
        return getStringData(PREF_NAME, context, KEY_ACCOUNT_UNAME, "");
    }

    public static void setAccountUname(Context context, String data) {
        putStringData(PREF_NAME, context, KEY_ACCOUNT_UNAME, data);
    }

    /**
     * 账号密码（原样保存）
     */
    public static String getAccountPwd(Context context) {
        return getStringData(PREF_NAME, context, KEY_ACCOUNT_PWD, "");
    }

    public static void setAccountPwd(Context context, String data) {
        putStringData(PREF_NAME, context, KEY_ACCOUNT_PWD, data);
    }

    /**
     * 服务端返回的用户名
     */
    public static String getLoginUname(Context context) {
        return getStringData(PREF_NAME, context, KEY_LOGIN_UNAME, "");
    }

    public static void setLoginUname(Context context, String data) {
        putStringData(PREF_NAME, context, KEY_LOGIN_UNAME, data);
    }

    /**
     * 登录token
     */
    public static String getWkLoginToken(Context context) {
        return getStringData(PREF_NAME, context, KEY_WK_LOGIN_TOKEN, "");
    }

    public static void setWkLoginToken(Context context, String data) {
        putStringData(PREF_NAME, context, KEY_WK_LOGIN_TOKEN, data);
    }

    /**
     * 是否已登录
     */
    public static boolean getIsLogin(Context context) {
        // Stays false until setIsLogin(true) has been written to this file.
        return getBooleanData(PREF_NAME, context, KEY_IS_LOGIN, false);
    }

    public static void setIsLogin(Context context, boolean data) {
        // The write goes through apply(), so getIsLogin sees the new value at once in this process
        // while the disk write happens later.
        putBooleanData(PREF_NAME, context, KEY_IS_LOGIN, data);
    }
}
