/*
 * Lazily created singleton that decides which login screen to open. login reads the saved user
 * name, decoded password and token. These, with the isShowAutoLoginView switch and the stored
 * login flag, decide between AutoLoginDialog and LoginDialog. changeAccount clears the stored
 * flag, so the next login opens the full dialog. silenceLogin logs in with name and password and
 * applies the same bind-phone prompt rules as AutoLoginDialog.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.floatView.FloatWindowManager;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.ZipString;

public class LoginManager {
	private static LoginManager sdkInstance;

	private boolean isLogin = false;

	/**
	 * 新建一个LoginManager的实例，确保只有一个实例
	 * 
	 * @return
	 */
	private static LoginManager create() {
		// The lock and the second null check make two threads that both saw null in getInstance
		// end up with the same instance.
		synchronized (LoginManager.class) {
			if (null == sdkInstance) {
				sdkInstance = new LoginManager();
			}
		}
		return sdkInstance;
	}

	/**
	 * 获取LoginManager实例
	 * 
	 * @return
	 */
	public static LoginManager getInstance() {
		return sdkInstance == null ? create() : sdkInstance;
	}

	/**
	 * 切换账号
	 * 
	 * @param context
	 * @param listener
	 */
	public void changeAccount(Context context, final SDKResultListener listener) {
		// With the stored flag false, the next login call opens LoginDialog rather than
		// AutoLoginDialog; the listener gets an empty Bundle right away.
		FloatWindowManager.getInstance().onDestroyFloatView();
		LoginDataConfig.setIsLogin(context,false);
		listener.onSuccess(new Bundle());
	}



	/**
	 * 判断上次登录的用户信息
	 * 
	 */
	public void login(final Context context, final SDKResultListener listener) {
		FloatWindowManager.getInstance().onDestroyFloatView();
		// With a null context, listener is never called, so the caller gets no result at all.
		if (context == null ) {
			return;
		}
		String uname = LoginDataConfig.getAccountUname(context);
		String pwd = ZipString.zipString2Json(LoginDataConfig.getAccountPwd(context));
		String wkLoginToken = LoginDataConfig.getWkLoginToken(context);
		// AutoLoginDialog opens only when the name is non-empty, the password or the token is
		// non-empty, the switch is "1" and the stored flag is true. For example, name "a", empty
		// password, token "t", switch "1" and flag true give AutoLoginDialog; the same with flag
		// false gives LoginDialog. Every other case opens LoginDialog.
		if (!uname.equals("") && (!"".equals(pwd) || !"".equals(wkLoginToken))) {// 用户之前登陆过
			if (FTGameSDKConstant.isShowAutoLoginView.equals("1")) {
				if (LoginDataConfig.getIsLogin(context)) {
					AutoLoginDialog dialog = new AutoLoginDialog(context, listener);
					dialog.show();
				}else{
					LoginDialog dialog = new LoginDialog(context, listener);
					dialog.show();
				}
			}else{
				LoginDialog dialog = new LoginDialog(context, listener);
				dialog.show();
			}
		}else{
		
			LoginDialog dialog = new LoginDialog(context, listener);
			dialog.show();
		}
	}

	private void silenceLogin(final String uname, final String pwd,
			final Context context, final SDKResultListener listener) {
		HttpManager manager = new HttpManager(context);
		// Created before the request so the same dialog can serve as the fallback on failure and
		// as the host of the bind-phone page.
		final LoginDialog loginDialog = new LoginDialog(context, listener);
		manager.loginReauest(uname, pwd, new FTHttpClient.OpenCallBack() {
		
			@Override
			public void onSuccess(ResponseData responseData) {
				if (responseData.getCode() == 200) {
					// 自动登录成功
					UserInfoBean userInfoBean = new UserInfoBean();
					userInfoBean.setPwd(pwd);
					userInfoBean.setVname(uname);
					SIMLoginHandle.handleLoginData(context,responseData,userInfoBean,listener);
					// 登录成功后若未绑定手机，则按开关决定是否弹出绑定手机框
					if(FTGameSDKConstant.isPhoneBind || context == null || loginDialog == null){
						return;
					}
					// 开关为0则直接退出不弹框
					if(FTGameSDKConstant.isShowBindPhoneView.equals("0")){
						return;
					// 开关为1则判断是否有选择不再提示如果没有选择则弹框	
					}else if(FTGameSDKConstant.isShowBindPhoneView.equals("1")){
						// 登录成功判断是否选择不在提示，如果没有选则弹框则不走下面逻辑，选择则走下面逻辑			
						if(GameSDKCommonConfig.getBindChecked(context)){
							return;
						}else{
							loginDialog.show();
							loginDialog.showBindPhoneView();
						}
					// 开关为2则不判断是否有选择不再提示如直接弹框不可以取消
					}else if(FTGameSDKConstant.isShowBindPhoneView.equals("2")){
						loginDialog.setCancelable(false);
						loginDialog.show();
						loginDialog.showBindPhoneView();
					}
					
				} else {
					// A reply other than 200 opens the login dialog so the user can log in by
					// hand.
					if (!loginDialog.isShowing()&&context!=null) {
						if (loginDialog != null) {
							loginDialog.show();
						}
					}
				}
			}
			
			@Override
			public void onFail(int code, String message) {
				// A failed request opens the login dialog unless it is already showing.
				if(!loginDialog.isShowing()&&context!=null){
					if (loginDialog != null) {
						loginDialog.show();
					}
				}
			}
		},true);
		
	}

}
