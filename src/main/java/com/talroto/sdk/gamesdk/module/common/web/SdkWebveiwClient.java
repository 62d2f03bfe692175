/*
 * WebViewClient that reports page start, finish and load errors to an optional SdkWebCallback and
 * takes over URL navigation. shouldOverrideUrlLoading always returns true and checks the URL
 * against an ordered chain of prefixes. App-scheme and payment URLs go to external apps through
 * intents, after a resolver check where one is made. tel, mailto, qq and weixin links open the
 * dialer, mail or chat apps, and one payment prefix is reloaded with a Referer header. Any other
 * URL is loaded into the same WebView explicitly.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talroto.sdk.gamesdk.module.pay.PayWebDialog;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkWebveiwClient extends WebViewClient {
    private static final String TEL = "tel:";
    private static final String QQ = "qq:";
    private static final String WEIXIN = "weixin:";
    private static final String MAILTO = "mailto:";


    /**
     * Payment URL prefixes are unpacked once at class load by ZipString; the branches below
     * compare against the unpacked text.
     */
    private static final String APLIPAY = ZipString.zipString2Json("UEsDBBQACAgIAPWRqkwAAAAAAAAAAAAAAAABAAAAMEvMySxIrAQAUEsHCLekSGkIAAAABgAAAA==");

    private static final String WXH5 = ZipString.zipString2Json("UEsDBBQACAgIAFuPqkwAAAAAAAAAAAAAAAABAAAAMMsoKSkottLXL6/QK0nNK0is1EvOz9UHAFBLBwhqeNBMGAAAABYAAAA=");


    private Context mContext;
    private SdkWebCallback mCallback;

    public SdkWebveiwClient(Context context) {
        mContext = context;
    }

    /**
     * Only this constructor sets the callback, so with the one-argument constructor page events
     * are not reported.
     */
    public SdkWebveiwClient(Context context, SdkWebCallback callback) {
        LogUtil.w("APLIPAY = "+APLIPAY);
        LogUtil.w("WXH5 = "+WXH5);
        mCallback = callback;
        mContext = context;
    }

    private void handleAlipayWebUrl(String apkurl) {
        try {
            Pattern schemePattern = Pattern.compile("scheme=(.*?);");
            Matcher schemeMatcher = schemePattern.matcher(apkurl);
            schemeMatcher.find();
            String scheme = schemeMatcher.group(1);
            String data = apkurl;
            Matcher packageMatcher = Pattern.compile("package=(.*?);").matcher(apkurl);
            packageMatcher.find();
            String packageName = packageMatcher.group(1);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(scheme)) {
                Pattern pat = Pattern.compile("intent");
                Matcher mat = pat.matcher(apkurl);
                data = mat.replaceFirst(scheme);
            }
            intent.setData(Uri.parse(data));
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // Reuses PayWebDialog's resolver check; without a handler a toast is shown instead of
            // starting the activity.
            boolean isExist = PayWebDialog.checkApkExist(this.mContext, intent);
            if (isExist) {
                this.mContext.startActivity(intent);
            } else {
                Toast.makeText(this.mContext, "没有找到可用的应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL unchanged with a VIEW intent and no package restriction.
     */
    private void handleAppUrl(String apkurl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(apkurl));
        boolean isExist = PayWebDialog.checkApkExist(this.mContext, intent);
        if (isExist) {
            mContext.startActivity(intent);
        } else {
            Toast.makeText(this.mContext, "没有找到可用的应用.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.loadFinish();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) {
            mCallback.loadStart(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mCallback != null) {
            mCallback.loadError(description);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the request, and no callback event is raised for it.
        handler.cancel();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The super result is ignored because this method always returns true. The WebView never
        // loads a URL by itself, so the fallback branch must call loadUrl explicitly.
        super.shouldOverrideUrlLoading(view, url);
        LogUtil.w("shouldOverrideUrlLoading:" + url);
        if (url != null) {
            if (url.startsWith("weixin://")) {
                handleAppUrl(url);
                LogUtil.w("微信网页支付");
            }else if(url.startsWith(APLIPAY)){
                handleAppUrl(url);
            } else if (url.startsWith("intent") && url.contains(APLIPAY)) {
                handleAlipayWebUrl(url);
            } else if (url.startsWith(TEL)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast(mContext, "没有找到可用的应用");
                }
            } else if (url.startsWith(QQ)) {
                // Strips the 3-character "qq:" prefix; for example, "qq:12345" gives "12345".
                String qqNumber = url.substring(3);
                openQQ(qqNumber);

            } else if (url.startsWith(WEIXIN)) {

                LogUtil.w("打开微信");
                // Strips the 7-character "weixin:" prefix; for example, "weixin:abc" gives "abc".
                // If the app is not installed, nothing happens and no toast is shown.
                String weixinCode = url.substring(7);
                boolean weixin = AppUtils.isInstallApp(mContext, "com.tencent.mm");
                if (weixin) {
                    // 启动微信并把微信号复制到粘贴板
                    AppUtils.launchApp(mContext,"com.tencent.mm");
                    AppUtils.copyString2System(mContext, weixinCode,
                            "微信号已复制到粘贴板");

                }
            }else if(url.startsWith(MAILTO)){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast(mContext, "没有找到可用的应用");
                }
            } else if(url.startsWith(WXH5)){
                boolean weixin = AppUtils.isInstallApp(mContext, "com.tencent.mm");
                if(weixin){
                    Map<String,String> headers = new HashMap<>();
                    // The Referer comes from ApiUrl; concatenating with an empty string turns a
                    // null value into the text "null".
                    headers.put("Referer",""+ApiUrl.FTSDK_PAY_REFERER);
                    // Reloads the same URL in this WebView with the extra header. Since the method
                    // returns true, this explicit load is the only way the page continues.
                    view.loadUrl(url,headers);
                }else{
                    showToast(mContext,"未安装微信，无法打开");
                }
            }

            else {
                view.loadUrl(url);
            }
        }
        return true;
    }


    /**
     * 复制QQ号到剪贴板并打开QQ
     *
     * @param qqNumber
     */
    private void openQQ(String qqNumber) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        AppUtils.copyString2System(mContext, qqNumber,
                "已复制QQ号码到剪贴版");
        //打开QQ
        shareIntent.setAction(Intent.ACTION_SENDTO);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri
                .parse("imto://qq");
        shareIntent.setData(uri);
        try{
            mContext.startActivity(shareIntent);
        }catch(Exception ex){
            ex.printStackTrace();
            showToast(mContext,"您的手机未安装手机QQ");
        }


    }

    public void showToast(Context context,String msg){
        ToastUtils.showToast(context,msg);
    }

}
