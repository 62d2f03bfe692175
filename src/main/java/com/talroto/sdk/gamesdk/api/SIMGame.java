/*
 * Singleton facade that the game calls to init, log in, pay, exit, switch account and register
 * listeners. Most calls lazily create a SIMGameManager and forward to it. init instead builds a
 * fresh manager and an HttpManager, sends the init request and passes the response to
 * SIMInitHandle. Logout from the float window reads the backToGameLoginListener stored in
 * SIMGameManager's static field, so setBackToGameLoginListener must be called before it.
 */
package com.talroto.sdk.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.module.floatView.FloatWindowManager;
import com.talroto.sdk.gamesdk.module.init.SIMInitHandle;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.HashMap;

public class SIMGame implements SIMGameInterface {

    // 没有持久话  切换登录监听
    public static SDKResultListener switchAccountListener;

    // 没有持久话  回到登录监听
    public static SDKResultListener backToGameLoginListener;

    // SQ是否登录
    public static boolean isSQLoginSuccess=false;

    /**
     * Created by init, or lazily by whichever forwarding method runs first.
     */
    private SIMGameManager game;
    private static SIMGame sdkInstance;
    public  HttpManager httpManager; // 网络管理

    /**
     * Double-checked creation: the outer null check skips locking once the instance exists, and
     * the inner check under the class lock stops two threads that both saw null from each building
     * one.
     */
    private static SIMGame create(){
        if(sdkInstance == null){
            synchronized (SIMGame.class){
                if(sdkInstance == null){
                    sdkInstance = new SIMGame();
                }
            }
        }
        return sdkInstance;
    }

    /**
     * Delegates to create when no instance exists, so every caller gets the same shared object.
     */
    public static SIMGame getInstance(){
        if(sdkInstance == null){
            create();
        }
        return sdkInstance;
    }

    @Override
    public void exit(Context context, SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.exit(context, listener);
    }

    @Override
    public void init(final Context context, final SDKResultListener initCallback) {

        // Replaces any manager built earlier by a lazy call. SIMGameManager keeps its listeners in
        // static fields, so listeners already registered stay in place.
        game = new SIMGameManager();

        // Stays null until init has run.
        httpManager = new HttpManager(context);
        httpManager.initSIMReauest(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                SIMInitHandle.handleInitRsp(context,data, initCallback);
            }

            @Override
            public void onFail(int code, String message) {
                // Network failures reach the game as the fixed code 211 with the transport's
                // message. Success is handled entirely by SIMInitHandle, which receives the same
                // callback.
                initCallback.onFail(211, message);
            }
        });
    }

    @Override
    public void login(Context context, SDKResultListener listener) {
        // Created lazily so login works without a prior init call; no init request is sent here.
        if (game == null) {
            game = new SIMGameManager();
        }
        game.login(context, listener);
    }

    @Override
    public void pay(Context context, MPayInfo payInfo, SDKResultListener payListener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.pay(context, payInfo, payListener);
    }

    @Override
    public void submitRoleInfo(HashMap<String, String> gameInfoMap) {
    }

    @Override
    public void changeAccount(Context context, SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.changeAccount(context, listener);
    }

    @Override
    public void setSwitchAccountListener(SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.setSwitchAccountListener(listener);
    }

    @Override
    public void setBackToGameLoginListener(SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.setBackToGameLoginListener(listener);
    }

    /**
     * 游戏Activity的onActivityResult转给SDK：用户中心网页选择的文件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards the result; the float window manager decides what the request code means.
        FloatWindowManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 悬浮窗里退出账号：清除登录状态，隐藏悬浮按钮，通知游戏回到登录界面
     */
    public void logoutByFloatWindow(Context context) {
        // Without this listener the game cannot be sent back to its login screen. The method
        // therefore stops with a toast before touching any login state.
        if (SIMGameManager.backToGameLoginListener == null) {
            ToastUtils.showToast(context, "请设置backToGameLoginListener监听");
            return;
        }
        // Both the in-memory flag and the persisted LoginDataConfig flag are cleared before the
        // float view is destroyed and the listener fires. The game's handler therefore already
        // sees the user as logged out.
        SDKConstant.isLoginYQSDK = false;
        LoginDataConfig.setIsLogin(context, false);
        FloatWindowManager.getInstance().onDestroyFloatView();
        // An empty Bundle is passed, so the listener receives no account data.
        SIMGameManager.backToGameLoginListener.onSuccess(new Bundle());
    }
}
