/*
 * Declares the calls a host game makes into the SDK; most take a Context and report through an
 * SDKResultListener. The host must forward its own activity results to onActivityResult, as the
 * example GameActivity does.
 */
package com.talroto.sdk.gamesdk.api;

import android.content.Context;
import android.content.Intent;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.util.HashMap;

/**
 * SDK对外接口
 */
public interface SIMGameInterface {

    void exit(Context context, SDKResultListener listener);

    void init(Context context, SDKResultListener initCallback);

    void login(Context context, SDKResultListener listener);

    void pay(Context context, MPayInfo payInfo, SDKResultListener payListener);

    void submitRoleInfo(HashMap<String, String> gameInfoMap);

    void changeAccount(Context context, SDKResultListener listener);

    void setSwitchAccountListener(SDKResultListener listener);

    void setBackToGameLoginListener(SDKResultListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
