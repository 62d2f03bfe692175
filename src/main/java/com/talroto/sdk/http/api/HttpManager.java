/*
 * Builds form parameters for each SDK endpoint and sends them through FTHttpClient.post, one new
 * request per call. Every parameter map starts from newParams, which adds the device id dev. The
 * bind-phone and certificate calls use newUserParams, which also adds the stored uname and token.
 * request joins ApiUrl.getBaseUrl with the endpoint path and can show a blocking progress dialog.
 * It wraps the caller's callback so that dialog is dismissed before onSuccess or onFail is passed
 * on. payQueryRequest skips this wrapper and posts straight to a full URL given by the caller.
 */
package com.talroto.sdk.http.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 的全部接口请求，每个请求都带上设备号 dev。
 */
public class HttpManager {
    /**
     * This context is used for the device and login lookups, and it must be a live Activity for
     * the loading dialog to appear.
     */
    private Context mContext;

    public HttpManager(Context context) {
        mContext = context;
    }

    public void initSIMReauest(FTHttpClient.OpenCallBack cb) {
        request(ApiUrl.INIT, newParams(), cb, false);
    }

    public void loginReauest(String uname, String pwd, FTHttpClient.OpenCallBack cb, boolean showLoading) {
        Map<String, String> params = newParams();
        params.put("uname", uname);
        params.put("pwd", pwd);
        request(ApiUrl.LOGIN, params, cb, showLoading);
    }

    public void loginByTokenRequest(String token, String uname, FTHttpClient.OpenCallBack cb, boolean showLoading) {
        Map<String, String> params = newParams();
        params.put("token", token);
        params.put("uname", uname);
        request(ApiUrl.LOGIN_BY_TOKEN, params, cb, showLoading);
    }

    public void regAccountReauest(String uname, String pwd, FTHttpClient.OpenCallBack cb) {
        Map<String, String> params = newParams();
        params.put("uname", uname);
        params.put("pwd", pwd);
        request(ApiUrl.REGISTER, params, cb, false);
    }

    public void getAccount(FTHttpClient.OpenCallBack cb) {
        request(ApiUrl.GET_ACCOUNT, newParams(), cb, false);
    }

    /**
     * @param type "1" 注册，"2" 绑定手机，"3" 找回密码，"6" 手机号登录
     */
    public void getVCodeReauest(String phone, String type, FTHttpClient.OpenCallBack cb) {
        Map<String, String> params = newParams();
        params.put("phone", phone);
        params.put("type", type);
        request(ApiUrl.SEND_CODE, params, cb, false);
    }

    public void phoneRegReauest(String phone, String code, String pwd, FTHttpClient.OpenCallBack cb) {
        Map<String, String> params = newParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);
        request(ApiUrl.PHONE_REGISTER, params, cb, false);
    }

    public void loginByPhoneRequest(String phone, String code, FTHttpClient.OpenCallBack cb) {
        Map<String, String> params = newParams();
        params.put("phone", phone);
        params.put("code", code);
        request(ApiUrl.LOGIN_BY_PHONE, params, cb, false);
    }

    public void findPasswordReauest(String phone, String code, String pwd, FTHttpClient.OpenCallBack cb) {
        Map<String, String> params = newParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pwd", pwd);
        request(ApiUrl.FIND_PASSWORD, params, cb, false);
    }

    public void bindPhoneReauest(String phone, String code, FTHttpClient.OpenCallBack cb, boolean showLoading) {
        // uname and token come from LoginDataConfig through newUserParams, not from arguments.
        Map<String, String> params = newUserParams();
        params.put("phone", phone);
        params.put("code", code);
        request(ApiUrl.BIND_PHONE, params, cb, showLoading);
    }

    public void certificateReauest(String idCard, String name, FTHttpClient.OpenCallBack cb, boolean showLoading) {
        Map<String, String> params = newUserParams();
        params.put("idcard", idCard);
        params.put("name", name);
        request(ApiUrl.CERTIFICATE, params, cb, showLoading);
    }

    /**
     * 查询订单状态，queryUrl 为支付页给出的完整地址。
     */
    public void payQueryRequest(String queryUrl, FTHttpClient.OpenCallBack cb) {
        LogUtil.i("请求 " + queryUrl);
        // Unlike request, no base URL is prepended and no loading dialog is shown; only dev is
        // added to the form.
        FTHttpClient.post(queryUrl, newParams(), cb);
    }

    private Map<String, String> newParams() {
        Map<String, String> params = new HashMap<>();
        // A new SDKUtils is created for each request just to read the device id.
        params.put("dev", new SDKUtils(mContext).getDev());
        return params;
    }

    // 带上当前登录用户
    private Map<String, String> newUserParams() {
        Map<String, String> params = newParams();
        params.put("uname", LoginDataConfig.getLoginUname(mContext));
        params.put("token", LoginDataConfig.getWkLoginToken(mContext));
        return params;
    }

    private void request(String path, Map<String, String> params, final FTHttpClient.OpenCallBack cb, boolean showLoading) {
        // If getBaseUrl returns an empty string, only the relative path is left. new URL rejects
        // it, so the request ends in onFail with FTHttpClient's network error code.
        String url = ApiUrl.getBaseUrl(mContext) + path;
        LogUtil.i("请求 " + url);
        // showLoading may return null even when loading was asked for, which is why dismissLoading
        // checks for null.
        final ProgressDialog loading = showLoading ? showLoading() : null;
        // FTHttpClient runs both callbacks on the main thread, which dismissing the dialog here
        // requires.
        FTHttpClient.post(url, params, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                dismissLoading(loading);
                cb.onSuccess(data);
            }

            @Override
            public void onFail(int code, String msg) {
                dismissLoading(loading);
                cb.onFail(code, msg);
            }
        });
    }

    private ProgressDialog showLoading() {
        // There is no dialog for a non-Activity context or a finishing Activity, because a dialog
        // needs the window of a live Activity.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private void dismissLoading(ProgressDialog dialog) {
        // isShowing covers a dialog that has already closed. The back key can still cancel it,
        // since only outside touches are disabled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
