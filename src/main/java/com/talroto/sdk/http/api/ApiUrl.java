/*
 * Holds request paths that are appended to a server base URL read from the app manifest, plus
 * static page URLs that other code fills in. getBaseUrl reads the SIM_SDK_URL meta-data on every
 * call. When the entry is absent or the package lookup fails, it logs and returns an empty string,
 * so requests are then sent to the bare path.
 */
package com.talroto.sdk.http.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talroto.sdk.msdk.utils.LogUtil;

/**
 * 接口地址。服务器地址取自应用清单的 meta-data SIM_SDK_URL；页面地址由初始化应答设置。
 */
public class ApiUrl {
    public static final String META_SDK_URL = "SIM_SDK_URL";

    /**
     * These paths have no leading slash and HttpManager appends them directly to getBaseUrl, so
     * the manifest value must end with its own slash.
     */
    public static final String INIT = "sdk/init";
    public static final String LOGIN = "sdk/login";
    public static final String LOGIN_BY_TOKEN = "sdk/loginByToken";
    public static final String REGISTER = "sdk/register";
    public static final String GET_ACCOUNT = "sdk/getAccount";
    public static final String SEND_CODE = "sdk/sendCode";
    public static final String PHONE_REGISTER = "sdk/phoneRegister";
    public static final String LOGIN_BY_PHONE = "sdk/loginByPhone";
    public static final String FIND_PASSWORD = "sdk/findPassword";
    public static final String BIND_PHONE = "sdk/bindPhone";
    public static final String CERTIFICATE = "sdk/certificate";

    // 初始化时设置
    public static String FTSDK_WINDOWS_URL = "";
    public static String FTSDK_PAY_URL = "";
    public static String FTSDK_PAY_REFERER = "";

    // 旧版 FloatDiaLog 的标签页地址，为空时隐藏对应标签
    public static String FTSDK_WINDOWS_USER = "";
    public static String FTSDK_WINDOWS_GIFT = "";
    public static String FTSDK_WINDOWS_GS = "";
    public static String FTSDK_WINDOWS_MORE = "";

    public static String getBaseUrl(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A null metaData bundle or a missing key falls through to the error log below.
            if (metaData != null && metaData.getString(META_SDK_URL) != null) {
                return metaData.getString(META_SDK_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("读取 " + META_SDK_URL + " 失败：" + e.getMessage());
        }
        LogUtil.e("清单中没有配置 " + META_SDK_URL);
        return "";
    }
}
