/*
 * Shows the remembered account name for three seconds, then closes itself and logs in with the
 * stored token. Tapping the switch-account button before then cancels the timer and opens the full
 * LoginDialog instead. The LoginDialog is created in the constructor and serves as the fallback
 * for a failed request or a non-200 reply. After a successful token login it can also host the
 * bind-phone prompt, depending on FTGameSDKConstant.isShowBindPhoneView. Pressing back cancels the
 * timer and reports a failed login with code 205.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ZipString;

public class AutoLoginDialog extends Dialog{
	/**
	 * Static, so it is shared by all instances: the context passed on the first getWindowManager
	 * call supplies the WindowManager that every later call reuses.
	 */
	private static WindowManager wManager;
	private Context mContext;
	private Button switchAccount;
	private TextView userName;
	/**
	 * Full login dialog, built up front so it is ready when the user switches accounts, when the
	 * token login fails and when the bind-phone view is needed.
	 */
	private LoginDialog dialog ;
	private HttpManager manager;
	private SDKResultListener loginListener; 
	private LinearLayout autoLayout;
	
	public AutoLoginDialog(Context context,SDKResultListener loginListener) {
		super(context);
		mContext = context;
		this.loginListener = loginListener;
		manager = new HttpManager(context);
		dialog = new LoginDialog(mContext, this.loginListener);
		initView();
	}

	protected static WindowManager getWindowManager(Context context) {
		if (wManager == null) {
			wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return wManager;
	}

	/**
	 * Field initializers run before the constructor body, so this timer already exists when
	 * initView starts it. onTick is empty, so no countdown is displayed; only onFinish acts, 3000
	 * ms after start.
	 */
	final CountDownTimer countDownTimer = new CountDownTimer(3 * 1000, 1000) {
		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			switchAccount.setVisibility(View.GONE);
			AutoLoginDialog.this.dismiss();
			login();
		}

	};

	private void initView() {
		getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog", "style", mContext));
		setContentView(LayoutUtil.getIdByName("sim_auto_login_view", "layout", mContext));
		getWindow().setWindowAnimations(LayoutUtil.getIdByName("sim_sim_top_animstyle", "style", mContext));

		userName = (TextView) findViewById(LayoutUtil.getIdByName("text_account", "id", mContext));
		switchAccount = (Button) findViewById(LayoutUtil.getIdByName("btn_changeAccount", "id", mContext));
		autoLayout = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_auto_layout", "id", mContext));
		// An alpha of 150 out of 255 makes the panel background partly transparent.
		autoLayout.getBackground().setAlpha(150);
		UIHelper.setButtonColor(mContext, switchAccount);
		userName.setText(LoginDataConfig.getAccountUname(mContext));
		countDownTimer.start();
		// The panel width is a share of the screen width: a 1080-pixel portrait screen gives
		// (int)(1080*0.85) = 918, and a 1920-pixel landscape screen gives 960.
		int w = getWindowManager(mContext).getDefaultDisplay().getWidth();
		if (SDKUtils.isScreenOrientationPortrait(mContext)) {
			autoLayout.getLayoutParams().width = (int)(w*0.85);	
			
		}else{
			autoLayout.getLayoutParams().width = (int)(w*0.5);	
		}
		switchAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling prevents onFinish, so no token login runs after the user has chosen
				// to switch accounts.
				if (null != countDownTimer) {
					countDownTimer.cancel();
				}
				dialog.show();
				dismiss();
			}
		});
	}
	private void login() {
		final String uname = LoginDataConfig.getAccountUname(mContext);
		// The request sends only the stored token and user name; the decoded password is used only
		// to fill the UserInfoBean handed to SIMLoginHandle.
		final String pwd =  ZipString.zipString2Json(LoginDataConfig.getAccountPwd(mContext));
		String wkLoginToken = LoginDataConfig.getWkLoginToken(mContext);
		manager.loginByTokenRequest(wkLoginToken,uname,new FTHttpClient.OpenCallBack() {
			
			@Override
			public void onSuccess(ResponseData responseData) {
				// A null reply, context or listener falls through to the full login dialog, as
				// does any code other than 200.
				if (responseData != null && mContext!= null && loginListener!= null ) {
					if (responseData.getCode() == 200) {
						// 自动登录成功
						UserInfoBean userInfoBean = new UserInfoBean();
						userInfoBean.setPwd(pwd);
						userInfoBean.setVname(uname);
						SIMLoginHandle.handleLoginData(mContext,responseData,userInfoBean,loginListener);
						// 登录成功后若未绑定手机，则按开关决定是否弹出绑定手机框
						if(FTGameSDKConstant.isPhoneBind || dialog == null || dialog.isShowing() || mContext == null){
							return;
						}
						// 开关为0则直接退出不弹框
						if(FTGameSDKConstant.isShowBindPhoneView.equals("0")){
							return;
						// 开关为1则判断是否有选择不再提示如果没有选择则弹框	
						}else if(FTGameSDKConstant.isShowBindPhoneView.equals("1")){
							// 登录成功判断是否选择不在提示，如果没有选则弹框则不走下面逻辑，选择则走下面逻辑			
							if(GameSDKCommonConfig.getBindChecked(mContext)){
								return;
							}else{
								dialog.show();
								dialog.showBindPhoneView();
							}
						// 开关为2则不判断是否有选择不再提示如直接弹框不可以取消
						}else if(FTGameSDKConstant.isShowBindPhoneView.equals("2")){
							// Non-cancelable means the back key cannot close the bind-phone
							// dialog.
							dialog.setCancelable(false);
							dialog.show();
							dialog.showBindPhoneView();
						}
					}else {
						dialog.show();
					}
				}else{
					dialog.show();
				}
			}
			
			@Override
			public void onFail(int code, String message) {
				// When the request fails, the login dialog is opened unless it is already showing,
				// so the user can log in by hand.
				if(!dialog.isShowing()&&mContext!=null){
					if (dialog != null) {
						dialog.show();
					}
				}
			}
		},true);
		
	}
	@Override 
	public void onBackPressed() {
		// Cancelling here stops onFinish from starting a token login after the user backed out;
		// code 205 is reported before super closes the dialog.
		if (countDownTimer != null ) {
			countDownTimer.cancel();
		}
		loginListener.onFail(205, "取消登陆");
		super.onBackPressed();
	}
}
