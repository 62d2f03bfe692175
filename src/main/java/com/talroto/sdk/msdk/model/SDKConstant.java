/*
 * Mutable static fields read and written across the SDK; they keep these defaults until other code
 * assigns them.
 */
package com.talroto.sdk.msdk.model;

public class SDKConstant {

    /** 是否已登录SDK */
    public static boolean isLoginYQSDK = false;

    /** 用户协议地址（初始化接口下发） */
    public static String userUrl = "";

    /** 隐私协议地址（初始化接口下发） */
    public static String policyUrl = "";
}
