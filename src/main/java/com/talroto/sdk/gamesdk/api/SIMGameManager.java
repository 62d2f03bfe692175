/*
 * Stateless worker behind SIMGame that hands each request to the login, pay or exit manager. Its
 * only state is static: the listeners stored by the setters, which SIMGame's float-window logout
 * reads directly. They are shared by every instance and overwritten by each later setter call.
 */
package com.talroto.sdk.gamesdk.api;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.module.login.LoginManager;
import com.talroto.sdk.gamesdk.module.pay.PayManager;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.exit.ExitManager;

public class SIMGameManager {

    public static SDKResultListener switchAccountListener;

    public static SDKResultListener backToGameLoginListener;
    public static Context yqContext;

    /**
     * 退出操作
     *
     * @param listener 退出界面监听
     */
    public void exit(final Context context, final SDKResultListener listener) {
        ExitManager.getInstance().showExitDialog(context, listener);
    }

    /**
     * 登录
     *
     * @param context  上下文环境
     * @param listener 登录监听
     */
    public void login(final Context context, final SDKResultListener listener) {
        // Wraps the game's listener so the persisted login flag is set only on success; failures
        // pass through unchanged.
        LoginManager.getInstance().login(context, new SDKResultListener() {
            @Override
            public void onFail(int code, String message) {
                listener.onFail(code, message);
            }

            @Override
            public void onSuccess(Bundle loginBundle) {
                // The game's listener runs before the flag is written, so code inside its
                // onSuccess still reads the old login state from LoginDataConfig.
                listener.onSuccess(loginBundle);
                LoginDataConfig.setIsLogin(context,true);
            }
        });
    }

    public void pay(Context context, MPayInfo payInfo, SDKResultListener payListener) {
        PayManager.getInstance().showPayDialog(context, payInfo, payListener);
    }

    public void changeAccount(final Context context, final SDKResultListener listener) {
        LoginManager.getInstance().changeAccount(context, listener);
    }

    public void setSwitchAccountListener(SDKResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SDKResultListener listener) {
        backToGameLoginListener = listener;
    }
}
