/*
 * Process-wide mutable settings and cached user data held in static fields, plus fixed cache paths
 * and a polling limit. Other code reads and writes these fields directly. The display switches
 * hold the text "1" or "0", not booleans.
 */
package com.talroto.sdk.gamesdk.model;

public class FTGameSDKConstant {
    /** 轮询加载图标的最大个数 */
    public final static int POLL_MAX_LOADIMAGE_NUM = 8;

    public final static String APK_CACHE = "/simsdk/";

    /**
     * Resolves to "/simsdk/done/", a subfolder of APK_CACHE.
     */
    public final static String APK_DONE = APK_CACHE + "done/";
    public final static String BITMAP_CACHE = "/simsdk_bitmap/";


    /**
     * These are boxed Booleans, so if one is set to null, unboxing it throws a
     * NullPointerException.
     */
    public static  Boolean isPhoneBind = false; //是否已绑定手机号
    public static  Boolean isCertificate = false;  //是否已实名认证
    public static  Boolean is_adult = false; //是否成年人
    public static  Boolean minors_login = false; //是否是未成年登录


    public static String keFuMessage = ""; //客服信息
    public static String keFuQQ = ""; //客服QQ
    public static String keFuPhone = ""; //客服电话

    public static String isShowBindPhoneView ="1"; // 是否显示绑定手机号按键 要显示 (1：要显示，0：不显示)
    public static String isShowFloatView = "1"; // 是否打开悬浮窗的总开关（1：要打开,0:不打开)
    public static String isShowCertView = "1"; // 是否显示认证界面(要显示):1 不显示:0

    public static String isShowAutoLoginView = "1"; // 是否显示自动登录（要显示:1 不显示:0)
    public static String isShowFloatLogoutBt = "0"; // 如果是0就按钮没有，为1才有
    public static String isShowPureUI = "0"; // 0表示非纯净UI，其他表示纯净UI


    public static String userNickName = ""; // 用户昵称
    public static String userQQ = ""; // 用户QQ

}
