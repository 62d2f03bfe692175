/*
 * Hosts the whole login flow in one dialog whose content FrameLayout holds one page at a time. The
 * pages are home login, phone login, phone registration, account registration, forgotten password
 * and bind phone. Pages and their presenters are built in onCreate through initView and
 * initLoginView. Each presenter receives this dialog and the shared HttpManager. Because of that,
 * show() must run before any show...View method. The title text and the close button's visibility
 * change with each page. Back press reports a cancelled login with code 205 unless the bind-phone
 * page has been shown.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.presenter.BindPhonePresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.ForgetPwdPresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginHomePresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginPhonePresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByAccountPresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByPhonePresenter;
import com.talroto.sdk.gamesdk.module.login.views.BindPhoneView;
import com.talroto.sdk.gamesdk.module.login.views.ForgetPwdView;
import com.talroto.sdk.gamesdk.module.login.views.LoginByPhoneView;
import com.talroto.sdk.gamesdk.module.login.views.LoginHomeView;
import com.talroto.sdk.gamesdk.module.login.views.RegisterByAccountView;
import com.talroto.sdk.gamesdk.module.login.views.RegisterByPhoneView;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import java.util.List;

public class LoginDialog extends Dialog {

	private Context mContext;

	private SDKResultListener loginListener;

	private FrameLayout content;
	private ImageView close;
	private RelativeLayout bg;
	private TextView sdkVersion;
	/**
	 * 登陆界面
	 */
	private LoginHomeView loginHomeView;
	private ForgetPwdView forgetPwdView;
	/**
	 * 注册界面
	 */
	private RegisterByPhoneView registerByPhoneView;
	private RegisterByAccountView registerByAccountView;
	private BindPhoneView bindPhoneView;

	private HttpManager httpManager;

	/**
	 * Saved accounts, read from file through AccountTools when the pages are built.
	 */
	private List<UserInfoBean> accountList;
	
	private TextView title;
	
	/**
	 * Set to true only by showBindPhoneView; once true, back press no longer reports a cancelled
	 * login. The shown callers open that page only after a successful login.
	 */
	private boolean isLogin = false;
	
	private LoginByPhoneView loginByPhoneView;


	public LoginDialog(Context context, SDKResultListener loginListener) {
		super(context);
		mContext = context;
		this.loginListener = loginListener;
		httpManager = new HttpManager(context);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * loginView初始化
	 */
	private void initLoginView() {
		loginHomeView = new LoginHomeView(mContext);
		// Every presenter is handed this dialog and the same HttpManager, so all pages share one
		// HTTP helper and one listener, which is reachable through getYLResultListener.
		loginHomeView.setPresenter(new LoginHomePresenter(mContext,this, httpManager));
		
		registerByPhoneView = new RegisterByPhoneView(mContext);
		registerByPhoneView.setPresenter(new RegisterByPhonePresenter(mContext,
				this, httpManager));
		
		forgetPwdView = new ForgetPwdView(mContext);
		forgetPwdView
				.setPresenter(new ForgetPwdPresenter(mContext,this, httpManager));
		loginByPhoneView = new LoginByPhoneView(mContext);
		loginByPhoneView
				.setPresenter(new LoginPhonePresenter(mContext, this, httpManager));
		
		bindPhoneView = new BindPhoneView(mContext);
		bindPhoneView.setPresenter(new BindPhonePresenter(mContext,this, httpManager));
		
		LoginDataConfig.getAccountUname(mContext);
		AccountTools tools = new AccountTools(mContext);
		accountList = tools.getAccountsFromFile(mContext);
		// The home login page is the first page shown.
		showLoginHomeView();
	}

	/**
	 * 初始化内容
	 */
	private void initView() {
		getContext().setTheme(LayoutUtil.getIdByName("sim_common_Mdialog", "style", mContext));
		setContentView(LayoutUtil.getIdByName("sim_login_dialog", "layout", mContext));
		content = (FrameLayout) findViewById(LayoutUtil.getIdByName("content", "id", mContext));
		bg = (RelativeLayout) findViewById(LayoutUtil.getIdByName("dialog_bg", "id", mContext));
		sdkVersion = (TextView) findViewById(LayoutUtil.getIdByName("sdkVersion", "id", mContext));
		title = (TextView) findViewById(LayoutUtil.getIdByName("sim_login_title", "id", mContext));
		close = (ImageView) findViewById(LayoutUtil.getIdByName("sim_login_close", "id", mContext));
		// The close button starts hidden and is made visible only by showForgetPwdView; tapping it
		// returns to the home page.
		close.setVisibility(View.GONE);
		sdkVersion.setText("v2.1.0");
		// An alpha of 150 out of 255 makes the dialog background partly transparent.
		bg.getBackground().setAlpha(150);
		// The version label is hidden when isShowPureUI is "1".
		if("1".equals(FTGameSDKConstant.isShowPureUI)){
			sdkVersion.setVisibility(View.GONE);
		}
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(v == close){
					showLoginHomeView();
				}
			}
		};
		close.setOnClickListener(ocl);
		// The page fields are filled only here, during onCreate. Until the first show() they stay
		// null, so any show...View call must come after show().
		initLoginView();
	}


	/**
	 * 点击回退键回调用户登录取消
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed closes the dialog only if it is cancelable. Code 205 is reported
		// either way, unless the bind-phone page was shown.
		super.onBackPressed();
		if (!isLogin) {
			loginListener.onFail(205, "取消登陆");
			isLogin = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void show() {
		super.show();
	}
	public void showBindPhoneView() {
		// After this page is shown, isLogin is true, and a later back press does not report a
		// cancelled login.
		switchToTab(bindPhoneView.getmView());
		title.setText("绑定手机");
		close.setVisibility(View.GONE);
		isLogin = true;
	}
	public void showForgetPwdView(){
		switchToTab(forgetPwdView.getmView());
		title.setText("找回密码");
		close.setVisibility(View.VISIBLE);
	}

	public void showLoginByPhoneView(){
		switchToTab(loginByPhoneView.getmView());
		title.setText("手机登录");
		close.setVisibility(View.GONE);
	}

	public void showLoginHomeView() {
		switchToTab(loginHomeView.getmView());
		title.setText("用户登录");
		close.setVisibility(View.GONE);
	}

	public void showRegisterByAccountView() {
		// Unlike the other pages, this page and its presenter are rebuilt on every call, replacing
		// the previous instance.
		registerByAccountView = new RegisterByAccountView(mContext);
		registerByAccountView
				.setPresenter(new RegisterByAccountPresenter(mContext,this,httpManager));
		switchToTab(registerByAccountView.getmView());
		title.setText("账号注册");
		close.setVisibility(View.GONE);
	}

	public void showRegisterByPhoneView() {
		switchToTab(registerByPhoneView.getmView());
		title.setText("账号注册");
		close.setVisibility(View.GONE);
	}

	public SDKResultListener getYLResultListener() {
		return loginListener;
	}

	public void switchToTab(View view) {
		// Clearing first keeps exactly one page in the container. It also detaches the old page,
		// so a page shown earlier can be added again without already having a parent.
		content.removeAllViews();
		content.addView(view);
	}


}
