/*
 * Shows a payment web page in a dialog and turns its outcome into at most one SDKResultListener
 * call. onCreate sizes the window, connects page-load progress to the ProgressBar and registers
 * PayJsObj under the name androidUtils. It then loads the pay URL built from the MPayInfo fields
 * plus the logged-in user's uname and token. The page reports success, failure, close or a query
 * URL through PayJsObj. The back key, and regaining focus while isJumpWeixinPay is set, feed the
 * same paths, and queryOrder answers the queries. reportSuccess and reportFail share the
 * isReported flag, so the first result to arrive dismisses the dialog and notifies the listener,
 * and any later result is ignored.
 */
package com.talroto.sdk.gamesdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebveiwClient;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 支付页面：网页下单，结果经JS接口androidUtils回传
 */
public class PayWebDialog extends Dialog {

    /**
     * Codes passed to onFail: PAY_FAIL_CODE for a failed or unconfirmed payment, PAY_CANCEL_CODE
     * for closing the page or pressing back.
     */
    public static final int PAY_FAIL_CODE = 1;
    public static final int PAY_CANCEL_CODE = 2;

    private Context mContext;
    private MPayInfo mPayInfo;
    private SDKResultListener mListener;

    private WebViewBase mWebView;
    private ProgressBar mProgress;
    private PayJsObj mJsObj;

    /**
     * Every outcome is posted through this main-looper handler, so isReported is only read and
     * written on the main thread and the plain boolean guard needs no locking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isReported = false;

    /**
     * 支付页调用的JS方法，回调会在非主线程，结果转到主线程再通知游戏
     */
    public class PayJsObj extends SdkWebJsInterface {
        /**
         * The context is cast to Activity, so building this with any other Context throws
         * ClassCastException.
         */
        public PayJsObj(Context activity) {
            super((Activity) activity, PayWebDialog.this.mWebView);
        }

        @JavascriptInterface
        @Override
        public void paySuccess() {
            // super.paySuccess() runs on the bridge's calling thread; only the report is moved to
            // the main thread.
            super.paySuccess();
            mHandler.post(PayWebDialog.this::reportSuccess);
        }

        @JavascriptInterface
        @Override
        public void payFail() {
            super.payFail();
            mHandler.post(() -> reportFail(PAY_FAIL_CODE, "支付失败"));
        }

        @JavascriptInterface
        @Override
        public void payQuery(String queryUrl) {
            super.payQuery(queryUrl);
            // The query URL comes from the page. queryOrder is started on the main thread and
            // reports either success or PAY_FAIL_CODE.
            mHandler.post(() -> queryOrder(queryUrl));
        }

        @JavascriptInterface
        @Override
        public void payClose() {
            super.payClose();
            mHandler.post(() -> reportFail(PAY_CANCEL_CODE, "取消支付"));
        }
    }

    public PayWebDialog(Context context, MPayInfo payInfo, SDKResultListener listener) {
        // The dialog theme is resolved by name from the sim_Mdialog style resource.
        super(context, LayoutUtil.getIdByName("sim_Mdialog", "style", context));
        mContext = context;
        mPayInfo = payInfo;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutUtil.getIdByName("sim_pay_dialog", "layout", mContext));
        // 点外部关闭不会通知结果，只能由页面或返回键关闭
        setCanceledOnTouchOutside(false);

        // The window is a fraction of the screen: 90% by 70% in portrait and 60% by 90% in
        // landscape. For example, a 1080x2340 portrait screen gives a 972x1638 window.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        if (SDKUtils.isScreenOrientationPortrait(mContext)) {
            getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.7));
        } else {
            getWindow().setLayout((int) (dm.widthPixels * 0.6), (int) (dm.heightPixels * 0.9));
        }

        mProgress = findViewById(LayoutUtil.getIdByName("sim_pay_progress", "id", mContext));
        mWebView = findViewById(LayoutUtil.getIdByName("sim_pay_webview", "id", mContext));
        // Both clients get the same loadCallback, which drives mProgress.
        mWebView.setWebViewClient(new SdkWebveiwClient(mContext, loadCallback));
        mWebView.setWebChromeClient(new SdkWebChromeClient(mContext, loadCallback));
        // This must come after mWebView is assigned, because the PayJsObj constructor passes
        // mWebView to its superclass.
        mJsObj = new PayJsObj(mContext);
        mWebView.addJavascriptInterface(mJsObj, "androidUtils");

        try {
            // Each value goes through encode, which turns null into an empty value instead of the
            // text null. The base address is whatever was stored in ApiUrl.FTSDK_PAY_URL.
            String url = ApiUrl.FTSDK_PAY_URL + "?orderId=" + encode(mPayInfo.getOrderId())
                    + "&productName=" + encode(mPayInfo.getProductName())
                    + "&amount=" + encode(mPayInfo.getAmount())
                    + "&serverId=" + encode(mPayInfo.getServerId())
                    + "&roleId=" + encode(mPayInfo.getRoleId())
                    + "&extra=" + encode(mPayInfo.getExtra());
            // The URL already contains a query string here, so buildUinfoUrl joins uname and token
            // with &.
            mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, url));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    public WebViewBase getWebView() {
        return mWebView;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the dialog only through reportFail, which dismisses
        // it and reports PAY_CANCEL_CODE.
        reportFail(PAY_CANCEL_CODE, "取消支付");
    }

    /**
     * 从微信支付回来时查询订单状态（支付页也可经payQuery查询）
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before querying so that later focus changes do not start another
        // query for the same jump.
        if (hasFocus && mJsObj != null && mJsObj.isJumpWeixinPay) {
            mJsObj.isJumpWeixinPay = false;
            queryOrder(mJsObj.queryUrl);
        }
    }

    // 查询结果由FTHttpClient交回主线程
    private void queryOrder(String queryUrl) {
        new HttpManager(mContext).payQueryRequest(queryUrl, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                // paid stays false when code is not 200, when data is not JSON, or when paid is
                // missing. For example, code 200 with data {"paid":1} reports success, while
                // {"paid":0} or code 500 reports PAY_FAIL_CODE.
                boolean paid = false;
                if (data.getCode() == 200) {
                    try {
                        paid = new JSONObject(data.getData()).optInt("paid") == 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (paid) {
                    reportSuccess();
                } else {
                    reportFail(PAY_FAIL_CODE, "支付未完成");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.w("订单查询失败：" + code + " " + msg);
                // A failed query is reported as unfinished with PAY_FAIL_CODE, not as a cancel.
                reportFail(PAY_FAIL_CODE, "支付未完成");
            }
        });
    }

    // 每个支付页只通知一次结果
    private void reportSuccess() {
        // isReported is set before dismiss and the listener call, so a late paySuccess, payClose
        // or query answer after the first result is dropped.
        if (isReported) {
            return;
        }
        isReported = true;
        Bundle bundle = new Bundle();
        // The result bundle carries only the orderId of the MPayInfo passed to the constructor.
        bundle.putString("orderId", mPayInfo.getOrderId());
        dismiss();
        mListener.onSuccess(bundle);
    }

    /**
     * Shares the flag with reportSuccess, so whichever of the two runs first wins.
     */
    private void reportFail(int code, String msg) {
        if (isReported) {
            return;
        }
        isReported = true;
        dismiss();
        mListener.onFail(code, msg);
    }

    /**
     * 检查有没有能打开该Intent的应用
     */
    public static boolean checkApkExist(Context context, Intent intent) {
        // Flags 0 adds no extra match filter. The method returns true when at least one activity
        // can resolve the intent.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        return resInfo.size() > 0;
    }

    /**
     * Progress callbacks shared by both web clients. loadError hides the bar and shows a toast but
     * reports no result, so the dialog stays open until the page, the back key or a query ends it.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            mProgress.setProgress(0);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void loading(int percent) {
            mProgress.setProgress(percent);
        }

        @Override
        public void loadFinish() {
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void loadError(String msg) {
            mProgress.setVisibility(View.GONE);
            ToastUtils.showToast(mContext, "支付页面加载失败：" + msg);
        }
    };
}
