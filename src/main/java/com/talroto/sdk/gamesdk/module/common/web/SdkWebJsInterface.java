/*
 * Bridge object whose @JavascriptInterface methods let page script copy text, read device
 * identifiers, move through history, check, install or launch apps, and open dial, mail or
 * group-join intents. It also opens payment URLs in an external app. It holds the hosting Activity
 * and WebView in public fields, which setContext and setWebview replace. Methods that touch the
 * WebView post to the UI thread with runOnUiThread, because bridge calls arrive on a background
 * thread. payWeixin stores the query URL and an isJumpWeixinPay flag in public fields.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SdkWebJsInterface {

	public WebView jsWebview;
	public Activity jsContext;
	public String queryUrl;
	public boolean isJumpWeixinPay=false;
	/**
	 * Any method that uses jsContext throws if the activity passed here is null.
	 */
	public SdkWebJsInterface(Activity context, WebView webview) {
		this.jsWebview = webview;
		this.jsContext = context;
	}

	/**
	 * 检查存不存在应用
	 */
	private boolean checkApkExist(Context context, Intent intent) {
		// Returns true only when at least one activity resolves the intent; flag 0 applies no
		// extra match filtering.
		List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (resInfo.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void printLog(String s) {
		Log.w("webjs","[WebviewJS接口调用]--->" + s);
	}

	/**
	 * js调用，复制文字到粘贴板
	 * 
	 * @param text
	 */
	@JavascriptInterface
	public void copyText(String text) {
		printLog("copyText");
		// Null or empty text leaves the clipboard unchanged; otherwise surrounding whitespace is
		// trimmed before copying.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		ClipboardManager clipboardManager = (ClipboardManager) jsContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("code", text.trim());
		clipboardManager.setPrimaryClip(clipData);
	}

	/**
	 * js调用，停止加载网页
	 */
	@JavascriptInterface
	public void enClose() {
		printLog("enClose");
		// Bridge calls arrive off the UI thread, but WebView methods must run on it, hence the
		// post.
		jsContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (jsWebview != null) {
					jsWebview.stopLoading();
				}
			}
		});
	}
	
	/**
	 * 返回IMEI
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getDeviceIMEI() {
		printLog("getDeviceIMEI");
		return SDKDataConfig.getDeviceIMEI(jsContext);
	}
	
	/**
	 * 返回Mac地址
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getMacAddress() {
		printLog("getMacAddress");
		return SDKDataConfig.getDeviceMac(jsContext);
	}

	/**
	 * 获取SDK的DEV信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String getSdkDeviceID() {
		printLog("getSdkDeviceID");
		return new SDKUtils(jsContext).getDev();
	}

	/**
	 * js获取版本
	 */
	@JavascriptInterface
	public String getSdkVersion() {
		printLog("getSdkVersion");
		return "2.1.0";
	}

	/**
	 * 获取当前屏幕方向
	 * 
	 * @return 0表示竖屏，1表示其他
	 */
	@JavascriptInterface
	public int getWebOrientation() {
		printLog("getWebOrientation");
		if (jsContext != null) {
			int orientation = jsContext.getResources().getConfiguration().orientation;
			// Only portrait maps to 0. Landscape and undefined both give 1, as does a missing
			// activity.
			return orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
		}
		return 1;
	}

	/**
	 * webview 后退
	 */
	@JavascriptInterface
	public void goBack() {
		printLog("goBack");
		jsContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no back history the call does nothing.
				if (jsWebview.canGoBack()) {
					jsWebview.goBack();
				}
			}
		});
	}

	/**
	 * js调用，前进
	 */
	@JavascriptInterface
	public void goForward() {
		printLog("goForward");
		jsContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (jsWebview.canGoForward()) {
					jsWebview.goForward();
				}
			}
		});
	}

	/**
	 * 根据路径安装app
	 */
	@JavascriptInterface
	public void installApp(String path) {
		printLog("installApp");
		AppUtils.installApp(jsContext, path);
	}

	/**
	 * 根据包名判断手机上是否安装了应用
	 */
	@JavascriptInterface
	public int isAppInstalled(String appPackageName) {
		printLog("isAppInstalled");
		// The result is converted to 1 or 0 for the page script.
		return AppUtils.isInstallApp(jsContext, appPackageName)?1:0;
	}

	/**
	 * 加入Q群
	 * 
	 * @param key
	 * @return
	 */
	@JavascriptInterface
	public boolean joinQQGroup(String key) {
		printLog("joinQQGroup");
		boolean result=true;
		// The key is appended raw to a URL that is already percent-encoded, so the caller must
		// pass a value that needs no further encoding.
		String groupUrl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
				+ key;
		Intent intent = new Intent();
		intent.setData(Uri.parse(groupUrl));
		// startActivity throws when no app handles the scheme. That case is reported to the page
		// as false, with a toast, instead of being propagated.
		try {
			jsContext.startActivity(intent);
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			e.printStackTrace();
			showToast("未安装手Q或安装的版本不支持");
			result=false;
		}
		return result;
	}

	/**
	 * 根据包名判断手机上是否安装了应用，并启动应用
	 * 
	 * @param appPackageName
	 */
	@JavascriptInterface
	public void launchApp(String appPackageName) {
		printLog("launchApp");
		AppUtils.launchApp(jsContext, appPackageName);
	}
	
	/**
	 * 启动调用邮件
	 * @param mailAddress 邮件地址
	 */
	@JavascriptInterface
	public void openMail(String mailAddress) {
		printLog("openMail");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The address is concatenated unescaped. No handler check is made, so startActivity throws
		// when no mail app exists.
		Uri mailto = Uri.parse("mailto:"+mailAddress);
		intent.setData(mailto);
		jsContext.startActivity(intent);
	}

	/**
	 * 打开电话拨号
	 * @param number
	 */
	@JavascriptInterface
	public void openPhone(String number) {
		printLog("openPhone");
		Intent intent = new Intent();
		// ACTION_DIAL only fills in the dialer and does not place the call.
		intent.setAction(Intent.ACTION_DIAL);
		Uri mailto = Uri.parse("tel:"+number);
		intent.setData(mailto);
		jsContext.startActivity(intent);
	}

	/**
	 * 启动QQ联系客服
	 */
	@JavascriptInterface
	public void openQQ(String qqNumber) {
		printLog("openQQ");
		// Copies first, then shows the toast, then launches, so the number is already on the
		// clipboard when the other app opens.
		copyText(qqNumber);
		showToast("已复制QQ号码到剪贴板");
		launchApp("com.tencent.mobileqq");
		
	}

	/**
	 * 复制微信号并启动微信
	 * 
	 * @param number
	 *            微信号
	 */
	@JavascriptInterface
	public void openWechat(String number) {
		printLog("openWechat");
		copyText(number);
		showToast("已复制微信号码到剪贴板");
		launchApp("com.tencent.mm");
	}

	/**
	 * 关闭支付
	 */
	@JavascriptInterface
	public void payClose() {
		printLog("payClose");
		
	}
	

	
	public void payDismiss(int pageModuleId) {
		printLog("payDismiss");
		
	}

	/**
	 * 支付失败
	 */
	@JavascriptInterface
	public void payFail() {
		printLog("payFail");
		
	}

	/**
	 * 查询支付订单
	 * 
	 * @param queryUrl
	 */
	@JavascriptInterface
	public void payQuery(String queryUrl) {
		printLog("payQuery");
		
	}

	/**
	 * 支付成功
	 */
	@JavascriptInterface
	public void paySuccess() {
		printLog("paySuccess");
		
	}

	/**
	 * 微信支付
	 * 
	 * @param json 含payUrl和queryUrl的JSON
	 */
	@JavascriptInterface
	public void payWeixin(String json) {
		printLog("payWeixin：" + json);
		try {
			// getString throws JSONException when either key is missing, so both keys are
			// required. That exception is only logged and the user sees nothing.
			JSONObject jsonObject = new JSONObject(json);
			String payUrl = jsonObject.getString("payUrl");
			// Stored before payUrl is checked, so the field changes even when the method returns
			// early. For example, {"payUrl":"","queryUrl":"q"} leaves queryUrl as "q" and shows
			// the unsupported-type toast.
			queryUrl = jsonObject.getString("queryUrl");
			printLog("payUrl:"+payUrl);
			printLog("queryUrl:"+queryUrl);
			if (TextUtils.isEmpty(payUrl)) {
				showToast("不支持的支付类型，请选择其他支付方式");
				return;
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(payUrl));
			// The external app is launched only when some activity resolves the URL.
			// isJumpWeixinPay is set just before the jump and nothing in this class resets it.
			boolean existApk = checkApkExist(jsContext, intent);
			if (existApk) {
				isJumpWeixinPay = true;
				jsContext.startActivity(intent);
			} else {
				showToast("请安装微信客户端");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setContext(Activity jsContext) {
		this.jsContext = jsContext;
	}

	/**
	 * 设置WebView
	 * 
	 * @param jsWebview
	 */
	public void setWebview(WebView jsWebview) {
		this.jsWebview = jsWebview;
	}

	/**
	 * 弹出Toast
	 */
	@JavascriptInterface
	public void showToast(String msg) {
		printLog("showToast");
		// Used by page script and internally by other bridge methods, which then log twice.
		Toast.makeText(jsContext, msg, Toast.LENGTH_SHORT).show();
	}

}
