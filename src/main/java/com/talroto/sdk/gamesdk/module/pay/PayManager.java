/*
 * Entry point that opens the web payment dialog, shared as one lazily created instance.
 * getInstance takes the class lock only while the field is still null.
 */
package com.talroto.sdk.gamesdk.module.pay;

import android.content.Context;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

public class PayManager {

    private static PayManager sdkInstance;

    private static PayManager create() {
        synchronized (PayManager.class) {
            if (null == sdkInstance) {
                sdkInstance = new PayManager();
            }
        }
        return sdkInstance;
    }

    /**
     * 获取PayManager实例
     */
    public static PayManager getInstance() {
        return sdkInstance == null ? create() : sdkInstance;
    }

    /**
     * 打开支付页面
     *
     * @param context  需为Activity
     * @param payInfo  订单信息
     * @param listener 支付结果
     */
    public void showPayDialog(Context context, MPayInfo payInfo, SDKResultListener listener) {
        // Each call builds a new PayWebDialog, so the listener receives only that dialog's
        // outcome.
        new PayWebDialog(context, payInfo, listener).show();
    }
}
