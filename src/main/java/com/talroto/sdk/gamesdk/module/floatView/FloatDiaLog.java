/*
 * Shows a full-screen dialog menu with four tabs that each load a page into one WebViewBase hosted
 * in fw_content. onCreate inflates the layout by resource name, sizes the content panel from
 * screen width and orientation, wires the web clients to loadCallback, and opens the account page.
 * onClick switches tabs by reloading the same WebView with another ApiUrl address, and tabs whose
 * address is empty are hidden. Pages call back through the JsObj bridge registered as
 * "androidUtils", either to store a new password or to start logout, which passes through a
 * confirm dialog and the handler. Leaving by back or the overlay restarts the floating button
 * through FloatWindowManager.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.api.SIMGameManager;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebveiwClient;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.download.DownloadFileBean;
import com.talroto.sdk.msdk.model.download.DownloadModelImpl;
import com.talroto.sdk.msdk.model.download.ICallBack;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import java.io.IOException;

/**
 * 悬浮层
 * 
 * 
 */
public class FloatDiaLog extends Dialog implements  View.OnClickListener{
	private HttpManager httpManager;
	private Context mContext;
	private SdkWebChromeClient mWebChromeClient = null;
	private SdkWebveiwClient mWebClient = null;
	private WebViewBase mWebView;
	private DownloadModelImpl mDownloadModel;
	private SDKConfirmDialog confirmDialog;
	/**
	 * Static and created lazily on first use, so every instance keeps the WindowManager of the
	 * first context passed in.
	 */
	private static WindowManager wManager;
	private RelativeLayout content;

	private ImageView account_img;
	private ImageView gift_img;
	private ImageView service_img;
	private ImageView more_img;

	private TextView account_txt;
	private TextView gift_txt;
	private TextView service_txt;
	private TextView more_txt;

	private LinearLayout account;
	private LinearLayout gift;
	private LinearLayout service;
	private LinearLayout more;

	private RelativeLayout overLayout;
	
	private FrameLayout fw_content;
	private LinearLayout fatherView;
	private LinearLayout loading;
	public  FloatDiaLog(Context context) {
		super(context);
		mContext = context;
		httpManager = new HttpManager(context);
	}

	protected static WindowManager getWindowManager(Context context) {
		if (wManager == null) {
			wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return wManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog", "style", mContext));
		setContentView(LayoutUtil.getIdByName("sim_float_main_layout", "layout", mContext));

		content = (RelativeLayout) findViewById(LayoutUtil.getIdByName("sim_fw_ml_content_rl", "id", mContext));

		account = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_account_bt", "id", mContext));
		gift = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_gift_bt", "id", mContext));
		service = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_service_bt", "id", mContext));
		more = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_more_bt", "id", mContext));

		account.setOnClickListener(this);
		gift.setOnClickListener(this);
		service.setOnClickListener(this);
		more.setOnClickListener(this);

		account_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_account_img", "id", mContext));
		gift_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_gift_img", "id", mContext));
		service_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_service_img", "id", mContext));
		more_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_more_img", "id", mContext));

		account_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_account_txt", "id", mContext));
		gift_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_gift_txt", "id", mContext));
		service_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_service_txt", "id", mContext));
		more_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_more_txt", "id", mContext));

		loading = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_main_progress", "id", mContext));

		// Alpha 250 of 255 leaves both backgrounds almost opaque.
		content.getBackground().setAlpha(250);
		loading.getBackground().setAlpha(250);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setWindowAnimations(LayoutUtil.getIdByName("sim_main_menu_animstyle", "style", mContext));
		setCanceledOnTouchOutside(true);
		int width = getWindowManager(mContext).getDefaultDisplay().getWidth();
		// The panel takes 70% of the display width in portrait and 42% in landscape. On a
		// 1080-pixel-wide portrait display that is (int)(1080 * 0.7) = 756.
		if (SDKUtils.isScreenOrientationPortrait(mContext)) { // 竖屏
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
			lp.width = (int) (width * 0.7);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
			lp.width = (int) (width * 0.42);
		}

		// The download model is created before the WebView's download listener is set, because
		// that listener calls mDownloadModel.download directly.
		initDownload();
		
		// 浮窗
		fw_content = (FrameLayout) findViewById(LayoutUtil.getIdByName("fw_content", "id", mContext));
		overLayout = (RelativeLayout) findViewById(LayoutUtil.getIdByName("sim_fw_over_layout", "id", mContext));
		overLayout.setOnClickListener(this);
		
		// fatherView wraps the WebView, so switchToTab can swap this single container into
		// fw_content.
		fatherView = new LinearLayout(mContext);

		fatherView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mWebView = new WebViewBase(mContext);

		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mWebChromeClient = new SdkWebChromeClient(mContext, loadCallback);
		mWebClient = new SdkWebveiwClient(mContext, loadCallback);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebClient);

		// JsObj becomes window.androidUtils for page scripts. Its constructor reads mWebView, so
		// the WebView must be assigned first.
		mWebView.addJavascriptInterface(new JsObj(mContext), "androidUtils");
	
		
		// 设置浏览器的ua
		String ua = mWebView.getSettings().getUserAgentString();
		// String.replace changes every occurrence of "Android" in the default user agent to
		// "androidWebView".
		mWebView.getSettings().setUserAgentString(ua.replace("Android", "androidWebView"));
			
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// 下载
				LogUtil.w("捕抓到下载链接：" + url);
				mDownloadModel.download(url);
			}
		});

		try {
			// This first load runs while isShowLoad is still false, so loadStart shows no loading
			// overlay for the initial account page.
			mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_USER));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		fatherView.addView(mWebView);
		
		
		switchToTab(fatherView);
		setTabColor(true, false, false, false);
		
		// Each tab is hidden when its address constant is empty.
		if(ApiUrl.FTSDK_WINDOWS_USER == "" || ApiUrl.FTSDK_WINDOWS_USER.equals("")){
			account.setVisibility(View.GONE);
		}
		
		if(ApiUrl.FTSDK_WINDOWS_GIFT == "" || ApiUrl.FTSDK_WINDOWS_GIFT.equals("")){
			gift.setVisibility(View.GONE);
		}
		
		if(ApiUrl.FTSDK_WINDOWS_GS == "" || ApiUrl.FTSDK_WINDOWS_GS.equals("")){
			service.setVisibility(View.GONE);
		}
		
		if(ApiUrl.FTSDK_WINDOWS_MORE == "" || ApiUrl.FTSDK_WINDOWS_MORE.equals("")){
			more.setVisibility(View.GONE);
		}
	}
	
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
     * Shared by the chrome and view clients: loadStart shows the overlay only once a tab click has
     * set isShowLoad, loadFinish hides it, and loadError shows msg as a toast.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
        	if(isShowLoad){
				showLoading();
			}
        }

        @Override
        public void loading(int progress) {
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
        public void loadError(String msg) {
            ToastUtils.showToast(mContext, msg);
        }
    };
    
    public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		// loadStart calls this only when isShowLoad is true, so setClickable(true) runs only when
		// showLoading is called from outside with the flag still false.
		if(!isShowLoad){
			loading.setClickable(true);
		}
	}
	
	public void closeLoading() {
		loading.setVisibility(View.GONE);
		loading.setClickable(false);
	}
	
	
	@Override
	public void onBackPressed() {
		// super handles the dialog's own back behaviour first; then the floating button is
		// restarted on the host, which requires mContext to be an Activity.
		super.onBackPressed();
		
		FloatWindowManager.getInstance().startFloatView((Activity) mContext);
	}
	@Override
	public void onClick(View v) {

		if(v == overLayout){
			this.dismiss();
			FloatWindowManager.getInstance().startFloatView((Activity) mContext);
		}
		
		// The account and service tabs hide any visible loading overlay before loading, while gift
		// and more leave it as it is. Every tab sets isShowLoad so that later page starts show the
		// overlay.
		if ( v == account ){
			setTabColor(true, false, false, false);
			isShowLoad = true;
			closeLoading();
			try {
				mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_USER));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			switchToTab(fatherView);
		}

		if ( v == gift ){
			setTabColor(false, true, false, false);
			isShowLoad = true;
			try {
				mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_GIFT));
			} catch (IOException e) {
				e.printStackTrace();
			}
			switchToTab(fatherView);
		}

		if ( v == service ){
			setTabColor(false, false, true, false);
			isShowLoad = true;
			closeLoading();
			try {
				mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_GS));
			} catch (IOException e) {
				e.printStackTrace();
			}
			switchToTab(fatherView);
		}

		if ( v == more ){
			setTabColor(false, false, false, true);
			isShowLoad = true;
			try {
				mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_MORE));
			} catch (IOException e) {
				e.printStackTrace();
			}
			switchToTab(fatherView);
		}
	}

	/**
	 * Starts false so the first page load shows no overlay. Any tab click sets it to true, and
	 * nothing in this class resets it.
	 */
	private boolean isShowLoad = false;

	/**
	 * Replaces whatever fw_content holds with view. Does nothing until onCreate has found
	 * fw_content.
	 */
	public void switchToTab(View view){
		if(fw_content!=null && mContext!=null){
			fw_content.removeAllViews();
			fw_content.addView(view);
		}
	}


	/**
	 * Message 0 arrives 10 ms after logout is confirmed. It closes the confirm dialog and this
	 * menu, marks the user logged out in SDKConstant and LoginDataConfig, then notifies
	 * backToGameLoginListener with an empty Bundle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				confirmDialog.dismiss();
				if (FloatDiaLog.this.isShowing()) {
					FloatDiaLog.this.dismiss();
				}
				
				SDKConstant.isLoginYQSDK = false;
				LoginDataConfig.setIsLogin(mContext, false);
				SIMGameManager.backToGameLoginListener.onSuccess(new Bundle());
				break;
			}

		}
	};

	/**
	 * Sets each tab's icon, label and container to the same selected state from its own flag.
	 */
	private void setTabColor(boolean ac, boolean gi, boolean se, boolean mo ){
		account_img.setSelected(ac);
		account_txt.setSelected(ac);
		account.setSelected(ac);
		
		gift_img.setSelected(gi);
		gift_txt.setSelected(gi);
		gift.setSelected(gi);
		
		service_img.setSelected(se);
		service_txt.setSelected(se);
		service.setSelected(se);
		
		more_img.setSelected(mo);
		more_txt.setSelected(mo);
		more.setSelected(mo);
	}

		/**
	 * 基础JsObj
	 */
	public class JsObj extends SdkWebJsInterface {

		/**
		 * Passes the dialog's current mWebView to SdkWebJsInterface and casts mContext to
		 * Activity.
		 */
		public JsObj(Context mContext) {
			super((Activity) mContext, mWebView);
		}

		/**
		 * 注销账号 前端调用
		 */
		@JavascriptInterface
		public void changeAccountBtn() {
			// Bridge calls arrive on the WebView's thread; the dialog is built on the main one
			handler.post(() -> {
				// Logout needs backToGameLoginListener because handler message 0 calls it; without
				// the listener only a toast is shown.
				if (SIMGameManager.backToGameLoginListener == null) {
					ToastUtils.showToast(mContext, "请设置backToGameLoginListener监听");
					return;
				}
				if (mContext == null) {
					return;
				}

				String packageName = mContext.getPackageName();
				int style = LayoutUtil
						.getIdByName("sim_Mdialog", "style", packageName,
								mContext);
				confirmDialog = new SDKConfirmDialog(
						mContext,
						style,
						"是否注销当前账号");
				confirmDialog.setConfirmText("确定");
				confirmDialog.setCancelText("取消");
				confirmDialog
						.setConfirmListenr(new SDKConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								// The actual logout runs in handler message 0, which also
								// dismisses this confirm dialog.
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
		public void changePassword(String pwd) {
			if (mContext == null) {
				return;
			}
			// The new password is stored as received in two places: compressed by ZipString into
			// LoginDataConfig, and in an entity with the current account and login names that
			// AccountTools writes to its account file.
			UserInfoBean entity = new UserInfoBean();
			entity.setVname(LoginDataConfig.getAccountUname(mContext));
			entity.setUname(LoginDataConfig.getLoginUname(mContext));
			entity.setPwd(pwd);//设置新密码
			
			LoginDataConfig.setAccountPwd(mContext,
					ZipString.json2ZipString(entity.getPwd()));//修改sp
			
			AccountTools accountTools = new AccountTools(mContext);
			accountTools.addAccountToFile(mContext, entity);// 写入文件
		}
	}
}
