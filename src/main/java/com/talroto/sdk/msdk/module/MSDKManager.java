/*
 * Opens a full-screen SDKCommonWebViewDialog on a URL. The short overload shows the title bar, and
 * both overloads show the close button.
 */
package com.talroto.sdk.msdk.module;

import android.content.Context;

import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;

public class MSDKManager {

    /**
     * 打开带标题栏的网页弹窗
     */
    public static void showWebDialog(Context context, String title, String url) {
        showWebDialog(context, title, true, url);
    }

    /**
     * 打开网页弹窗
     *
     * @param showTitle 是否显示标题栏
     */
    public static void showWebDialog(Context context, String title, boolean showTitle, String url) {
        SDKCommonWebViewDialog dialog = new SDKCommonWebViewDialog(context, showTitle, true, title);
        // The URL is loaded before show() because the dialog builds its WebView in its
        // constructor.
        dialog.setUrl(url);
        dialog.show();
    }
}
