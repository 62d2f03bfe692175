/*
 * Shows the SDK's floating menu as a full-screen dialog whose WebView loads the window page at
 * ApiUrl.FTSDK_WINDOWS_URL, with user info added by FTHttpUtils.buildUinfoUrl. The page calls
 * native code through the JsObj bridge registered as "androidUtils". Logout, agreement pages and
 * customer service are routed as message codes 0 to 3 through the shared handler, which opens SDK
 * web dialogs or logs out. Downloads from the bridge or from WebView download links go to a
 * DownloadModelImpl that onCreate must build first. Closing the dialog with the backdrop or the
 * back key asks FloatWindowManager to show the floating view again.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.download.DownloadFileBean;
import com.talroto.sdk.msdk.model.download.DownloadModelImpl;
import com.talroto.sdk.msdk.model.download.ICallBack;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.module.MSDKManager;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import java.io.IOException;

public class FloatDiaLog2023 extends Dialog {

    private WebViewBase mWebView;

    private RelativeLayout content;
    private RelativeLayout overLayout;//透明层

    /**
     * Only changeAccountBtn creates this; handler case 0 dismisses it, so that message is sent
     * only after the confirm dialog exists.
     */
    private SDKConfirmDialog confirmDialog;//切换登录弹窗
    /**
     * Static, so the first Context passed to getWindowManager decides which service every later
     * instance uses.
     */
    private static WindowManager wManager;

    private SdkWebChromeClient mWebChromeClient = null;

    /**
     * Nothing in this class assigns it, so it stays false unless changed here; while false,
     * onPageStarted and loadStart do not show the loading view.
     */
    private boolean isShowLoad = false;
    /**
     * @JavascriptInterface 方法需要前端调用
     * <p>
     * 每个JS调用方法，需要添加注解
     */
    public class JsObj extends SdkWebJsInterface {
        /**
         * The context must be an Activity because of the cast, and mWebView must already be set,
         * since the outer field is read when the bridge is built.
         */
        public JsObj(Context activity) {
            super((Activity) activity, FloatDiaLog2023.this.mWebView);
        }

        ///////////////原生方法区  所有SDK定制的JS调用方法写在这里，方便管理////////
        @JavascriptInterface
        public void changeAccountBtn() {
            // Bridge calls arrive on the WebView's thread; the dialog is built on the main one
            handler.post(() -> {
                // The posted block checks the context again because it runs later than the bridge
                // call.
                if (FloatDiaLog2023.this.mContext == null) return;

                confirmDialog = new SDKConfirmDialog(FloatDiaLog2023.this.mContext, "是否退出当前账号");
                confirmDialog.setConfirmText("确定");
                confirmDialog.setCancelText("取消");
                confirmDialog.setConfirmListenr(new SDKConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The 10 ms delay hands logout to handler case 0, which closes both
                        // dialogs and then calls logoutByFloatWindow.
                        handler.sendEmptyMessageDelayed(0, 10);
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            });
        }

        @JavascriptInterface
        public void changePassword(String newpwd){
            // Unlike the other bridge methods, this runs straight on the bridge thread and is not
            // posted to a handler.
            if (FloatDiaLog2023.this.mContext == null) return;
            UserInfoBean userInfoBean = new UserInfoBean();
            userInfoBean.setVname(LoginDataConfig.getAccountUname(FloatDiaLog2023.this.mContext));
            userInfoBean.setUname(LoginDataConfig.getLoginUname(FloatDiaLog2023.this.mContext));
            userInfoBean.setPwd(newpwd);
            // The password is saved in the ZipString form, while the bean keeps the plain value
            // that addAccountToFile writes to the account file.
            LoginDataConfig.setAccountPwd(FloatDiaLog2023.this.mContext,ZipString.json2ZipString(userInfoBean.getPwd()));
            //更新账号存储
            AccountTools accountTools = new AccountTools(FloatDiaLog2023.this.mContext);
            accountTools.addAccountToFile(FloatDiaLog2023.this.mContext, userInfoBean);
        }

        @JavascriptInterface
        public void copyGiftCode(String giftCode) {
            // A new Handler here is bound to the looper of the calling thread, not to the dialog's
            // handler field.
            Handler handler = new Handler();
            handler.post(() -> AppUtils.copyString2System(FloatDiaLog2023.this.mContext, giftCode, "礼包码复制成功"));
        }

        /**
         * 接收前端 需要下载的APK地址
         */
        @JavascriptInterface
        public void downGameApk(String apkUrl, String packageName) {
            LogUtil.i("调用Android方法进行下载！！");
            Handler handler = new Handler();
            handler.post(() -> {
                // mDownloadModel is built in onCreate, so this depends on the dialog having been
                // created before the page can call it.
                mDownloadModel.download(apkUrl);
            });
        }


        @JavascriptInterface
        public void openOnlineKf(String kefu) {
            try {
                LogUtil.i("打开微信在线客服！");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(kefu);
                intent.setData(uri);
                // The customer-service URL travels in message.obj, and handler case 3 opens it in
                // an SDK web dialog with an empty title.
                Message message = new Message();
                message.obj = kefu;
                message.what = 3;
                handler.sendMessage(message);
            } catch (Exception e) {
                ToastUtils.showToast(FloatDiaLog2023.this.mContext, "打开在线客服失败！！");
            }
        }

        @JavascriptInterface
        public void openPrivacyAgreement() {
            // Codes 1 and 2 map to the privacy and user agreement URLs in SDKConstant.
            handler.sendEmptyMessageDelayed(1, 10);
        }

        @JavascriptInterface
        public void openUserAgreement() {
            handler.sendEmptyMessageDelayed(2, 10);
        }

        @JavascriptInterface
        public void sharedGame(String url, int type, String appname) {
            LogUtil.i("gameUrl:" + url + ";type:" + type + ";content:" + appname);

            if (TextUtils.isEmpty(url)) {
                LogUtil.e("需要分享的链接是空的！！");
                return;
            }
            Handler handler = new Handler();
            handler.post(() -> {
                // The link is always copied first, with appname passed as the third argument; type
                // 1 or 2 then launches the matching package, and any other type only copies.
                AppUtils.copyString2System(FloatDiaLog2023.this.mContext, url, appname);

                if (type == 1) {
                    AppUtils.launchApp(FloatDiaLog2023.this.mContext, "com.tencent.mm");
                } else if (type == 2) {
                    AppUtils.launchApp(FloatDiaLog2023.this.mContext, "com.tencent.mobileqq");
                }
            });
        }

    }


    private DownloadModelImpl mDownloadModel;

    private Context mContext;

    public FloatDiaLog2023(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Created lazily on first call and then reused for every later context.
     */
    protected static WindowManager getWindowManager(Context context) {
        if (wManager == null) {
            wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return wManager;
    }

    /**
     * Both callbacks are empty, so download success or failure gives the page or the user no
     * feedback here.
     */
    private void initDownload() {
        mDownloadModel = new DownloadModelImpl();
        mDownloadModel.init(mContext);
        mDownloadModel.setCallback(new ICallBack<DownloadFileBean>() {
            @Override
            public void onSuccess(DownloadFileBean data) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * For type 1 the launch intent comes from the package manager, and for any other type an
     * explicit SplashActivity component is set. If anything throws, including a missing app, a
     * toast is shown.
     */
    private void openTxApp(int type) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_MAIN);

            if (type == 1) {
                intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            } else {
                ComponentName com = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                intent.setComponent(com);
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(mContext, "应用未安装，无法跳转！");
        }
    }

    /**
     * Built on the thread that constructs the dialog, and it is the main-thread target for the
     * bridge methods. The codes are 0 for logout, 1 for the privacy policy, 2 for the user
     * agreement and 3 for customer service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null) return;
            switch (msg.what) {
                case 0:
                    confirmDialog.dismiss();
                    // The dialog is dismissed only if it is showing, to avoid a redundant dismiss
                    // before logout.
                    if (isShowing()) {
                        FloatDiaLog2023.this.dismiss();
                    }
                    SIMGame.getInstance().logoutByFloatWindow(mContext);
                    break;
                case 1:
                    MSDKManager.showWebDialog(mContext, "隐私协议", SDKConstant.policyUrl);
                    break;
                case 2:
                    MSDKManager.showWebDialog(mContext, "用户协议", SDKConstant.userUrl);
                    break;
                case 3:
                    String kefu = msg.obj.toString();
                    MSDKManager.showWebDialog(mContext, "", false, kefu);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resource ids are looked up by name through LayoutUtil instead of R constants, so the
        // layout, style and id names must exist in the host app.
        getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog", "style", mContext));
        setContentView(LayoutUtil.getIdByName("sim_float_main_layout2023", "layout", mContext));
        content = findViewById(LayoutUtil.getIdByName("sim_fw_ml_content_rl", "id", mContext));
        // 250 of 255 leaves the panel almost opaque.
        content.getBackground().setAlpha(250);

        loading = findViewById(LayoutUtil.getIdByName("sim_float_main_progress", "id", mContext));
        loading.getBackground().setAlpha(250);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //自定义动画样式
        getWindow().setWindowAnimations(LayoutUtil.getIdByName("sim_main_menu_animstyle", "style", mContext));
        setCanceledOnTouchOutside(true);

        // For example, with a width of 1080 in portrait the panel gets 972 (90%); with 2340 in
        // landscape it gets 1170 (50%).
        int width = FloatDiaLog2023.getWindowManager(mContext).getDefaultDisplay().getWidth();
        //竖屏
        if (SDKUtils.isScreenOrientationPortrait(mContext)) {
            //竖屏时宽度设置为屏幕的90%
            content.getLayoutParams().width = (int) (width * 0.9);
        } else {
            content.getLayoutParams().width = (int) (width * 0.5);
        }
        initDownload();

        overLayout = findViewById(LayoutUtil.getIdByName("sim_fw_over_layout", "id", mContext));
        // Tapping the see-through area around the panel closes the menu and brings the floating
        // view back.
        overLayout.setOnClickListener(v -> {
            dismiss();
            FloatWindowManager.getInstance().startFloatView((Activity) mContext);
        });

        mWebView = findViewById(LayoutUtil.getIdByName("fw_content", "id", mContext));

        mWebChromeClient = new SdkWebChromeClient(mContext, loadCallback);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resumes the WebView each time a page finishes, and any error from hiding the
                // loading view is only logged, so the callback does not fail.
                mWebView.onResume();
                try {
                    closeLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isShowLoad) {
                    showLoading();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to another site open outside, so no foreign page gets the androidUtils bridge
                if (!url.startsWith("http") && !url.startsWith("https")
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ApiUrl.FTSDK_WINDOWS_URL).getHost())) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // NEW_TASK is required because getContext() may not be an Activity;
                        // CLEAR_TASK clears the target task when it starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getContext(), "您所打开的第三方App未安装！");
                    }
                }
                view.loadUrl(url);
                return true;
            }
        });
        //注入JS
        mWebView.addJavascriptInterface(new JsObj(mContext), "androidUtils");
        String user_agent = mWebView.getSettings().getUserAgentString();
        // The page can detect that it runs inside this SDK by finding "androidWebView" in place of
        // "Android" in the user agent.
        mWebView.getSettings().setUserAgentString(user_agent.replace("Android", "androidWebView"));

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                LogUtil.w("捕抓到下载链接：" + url);
                mDownloadModel.download(url);
            }
        });

        try {
            // This first load happens inside onCreate, because mWebView is still null when show()
            // runs for the first time.
            mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_URL));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        if (mWebView != null) {
            try {
                mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_URL));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        super.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog; the floating view is then shown again, as with a
        // tap on the overlay.
        super.onBackPressed();
        FloatWindowManager.getInstance().startFloatView((Activity) mContext);
    }

    private LinearLayout loading;

    public void closeLoading() {
        loading.setVisibility(View.GONE);
        loading.setClickable(false);
    }

    /**
     * While isShowLoad is false, the loading view is made clickable, so it takes touches that
     * would otherwise reach the page below.
     */
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        if (!isShowLoad) {
            loading.setClickable(true);
        }
    }

    /**
     * Chrome-client counterpart of the WebViewClient hooks: it shows and hides the same loading
     * view, and only logs errors.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            if (isShowLoad) {
                showLoading();
            }
        }

        @Override
        public void loadFinish() {
            try {
                closeLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadError(String error) {
            Log.i("sdkdebug","--------------" + error + "------------------");
        }

        @Override
        public void loading(int percent) {

        }
    };
    /**
     * The hosting Activity must forward its results here. Before onCreate has built the chrome
     * client, the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mWebChromeClient == null){
            return;
        }
        mWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }
}
