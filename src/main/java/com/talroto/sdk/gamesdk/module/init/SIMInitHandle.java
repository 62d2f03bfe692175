/*
 * Applies the init response. A code other than 200 is passed to the callback as a failure.
 * Otherwise the data JSON overwrites the static switches in FTGameSDKConstant, the agreement URLs
 * in SDKConstant and the request URLs in ApiUrl, and the callback receives an empty Bundle. Later
 * code reads these statics; for example SIMLoginHandle reads the float-view and certification
 * switches, and AgreementView reads userUrl.
 */
package com.talroto.sdk.gamesdk.module.init;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理初始化接口的返回：保存服务器下发的开关和地址
 */
public class SIMInitHandle {

    public static void handleInitRsp(Context context, ResponseData data, SDKResultListener callback) {
        if (data.getCode() != 200) {
            callback.onFail(data.getCode(), data.getMsg());
            return;
        }
        try {
            // Only this constructor can throw, because the opt methods return defaults. A parse
            // failure therefore leaves every static unchanged.
            JSONObject js = new JSONObject(data.getData());
            // 缺少的字段保持原来的默认值
            FTGameSDKConstant.isShowBindPhoneView = js.optString("isShowBindPhoneView", FTGameSDKConstant.isShowBindPhoneView);
            FTGameSDKConstant.isShowFloatView = js.optString("isShowFloatView", FTGameSDKConstant.isShowFloatView);
            FTGameSDKConstant.isShowCertView = js.optString("isShowCertView", FTGameSDKConstant.isShowCertView);
            FTGameSDKConstant.isShowAutoLoginView = js.optString("isShowAutoLoginView", FTGameSDKConstant.isShowAutoLoginView);
            FTGameSDKConstant.isShowPureUI = js.optString("isShowPureUI", FTGameSDKConstant.isShowPureUI);
            // The field is sent as an int where 1 means true. The current boolean becomes the 1 or
            // 0 default, so a missing field keeps it. Example: field absent while the value is
            // true gives 1, which stays true; a field value of 2 gives false.
            FTGameSDKConstant.minors_login = js.optInt("minors_login", FTGameSDKConstant.minors_login ? 1 : 0) == 1;

            SDKConstant.userUrl = js.optString("userUrl", SDKConstant.userUrl);
            SDKConstant.policyUrl = js.optString("policyUrl", SDKConstant.policyUrl);

            ApiUrl.FTSDK_WINDOWS_URL = js.optString("windowsUrl", ApiUrl.FTSDK_WINDOWS_URL);
            ApiUrl.FTSDK_PAY_URL = js.optString("payUrl", ApiUrl.FTSDK_PAY_URL);
            ApiUrl.FTSDK_PAY_REFERER = js.optString("payReferer", ApiUrl.FTSDK_PAY_REFERER);
        } catch (JSONException e) {
            LogUtil.e("init data: " + e.getMessage());
            // 211 is this handler's own code for an unreadable init payload; success is then not
            // reported.
            callback.onFail(211, "初始化数据解析失败");
            return;
        }
        callback.onSuccess(new Bundle());
    }
}
