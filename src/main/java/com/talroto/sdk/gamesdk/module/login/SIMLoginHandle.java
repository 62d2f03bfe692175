/*
 * Handles a login or registration reply. On a 200 code it parses the name, the token and three
 * account flags, saves the account, marks the SDK as logged in, and passes uname and token to the
 * game's listener. After that it may open the float window and the certification dialog, depending
 * on switches set from the init response.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.gamesdk.module.floatView.FloatWindowManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理各登录、注册接口的返回：保存账号、通知游戏、按开关显示悬浮窗和实名认证
 */
public class SIMLoginHandle {

	public static void handleLoginData(Context context, ResponseData data, UserInfoBean bean,
			SDKResultListener listener) {
		if (data.getCode() != 200) {
			// 失败时只提示，登录框保持打开
			ToastUtils.showToast(context, data.getMsg());
			// The listener is not called on this path.
			return;
		}
		String uname;
		String token;
		try {
			JSONObject js = new JSONObject(data.getData());
			uname = js.optString("uname");
			token = js.optString("token");
			// optInt defaults to 0, so a missing flag reads as false.
			FTGameSDKConstant.isPhoneBind = js.optInt("isPhoneBind") == 1;
			FTGameSDKConstant.isCertificate = js.optInt("isCertificate") == 1;
			FTGameSDKConstant.is_adult = js.optInt("is_adult") == 1;
		} catch (JSONException e) {
			LogUtil.e("login data: " + e.getMessage());
			listener.onFail(-1, "登录数据解析失败");
			return;
		}

		// 保存本次登录的账号
		LoginDataConfig.setAccountUname(context, bean.getVname());
		// The password is stored encoded with json2ZipString; LoginHomeView decodes it with
		// zipString2Json when it prefills the form.
		LoginDataConfig.setAccountPwd(context, ZipString.json2ZipString(bean.getPwd()));
		LoginDataConfig.setLoginUname(context, uname);
		LoginDataConfig.setWkLoginToken(context, token);
		bean.setUname(uname);
		new AccountTools(context).addAccountToFile(context, bean);

		SDKConstant.isLoginYQSDK = true;

		Bundle bundle = new Bundle();
		bundle.putString("uname", uname);
		bundle.putString("token", token);
		// Success reaches the game before the float window or the certification dialog appears.
		listener.onSuccess(bundle);

		if ("1".equals(FTGameSDKConstant.isShowFloatView)) {
			// This cast requires the context to be an Activity.
			FloatWindowManager.getInstance().startFloatView((Activity) context);
		}

		// The certification dialog opens when the account is not certified and the switch is
		// anything but "0"; "2" makes it impossible to dismiss with back, and any other value such
		// as "1" leaves it cancelable.
		if (!FTGameSDKConstant.isCertificate && !"0".equals(FTGameSDKConstant.isShowCertView)) {
			SDKCommonDialog dialog = new SDKCommonDialog(context);
			if ("2".equals(FTGameSDKConstant.isShowCertView)) {
				dialog.setCancelable(false);
			}
			// The dialog is shown first and its content switched afterwards, the same order
			// RegisterByAccountView uses for the agreement view.
			dialog.show();
			dialog.showCertificationView();
		}
	}
}
