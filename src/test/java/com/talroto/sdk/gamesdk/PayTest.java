/*
 * Tests the pay flow against the stub server. initAndLogin runs init, which sets the pay URL, then
 * saves a registered player's name and token as the logged-in user. pay() then opens a
 * PayWebDialog for an order. The tests play the page's part by calling the JavaScript interface
 * registered as androidUtils and by feeding URLs to the dialog's WebViewClient. Results posted to
 * the main thread reach the listener only after idle() or waitFor runs the looper. The server and
 * game fields are set by initAndLogin, so each test calls it first.
 */
package com.talroto.sdk.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.gamesdk.module.pay.PayWebDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.stub.SimStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private SimStubServer server;
    private Activity game;

    @Test
    public void payPageCarriesTheOrderAndUserAndReportsThePageResult() throws Exception {
        String token = initAndLogin();
        SdkTestSupport.Result paid = new SdkTestSupport.Result();
        PayWebDialog dialog = pay("G1001", paid);
        // Clearing the query leaves the pay endpoint that init received; the query carries the
        // MPayInfo fields plus the saved user name and token.
        Uri url = Uri.parse(shadowOf(dialog.getWebView()).getLastLoadedUrl());
        assertEquals(server.getBaseUrl() + "sdk/pay", url.buildUpon().clearQuery().build().toString());
        assertEquals("G1001", url.getQueryParameter("orderId"));
        assertEquals("六元礼包", url.getQueryParameter("productName"));
        assertEquals("6.00", url.getQueryParameter("amount"));
        assertEquals("s1", url.getQueryParameter("serverId"));
        assertEquals("player01", url.getQueryParameter("uname"));
        assertEquals(token, url.getQueryParameter("token"));

        // The listener is checked only after idle() runs the queued main-thread work.
        bridge(dialog).paySuccess();
        idle();
        assertEquals("G1001", paid.bundle.getString("orderId"));
        assertFalse(dialog.isShowing());

        SdkTestSupport.Result failed = new SdkTestSupport.Result();
        dialog = pay("G1002", failed);
        bridge(dialog).payFail();
        idle();
        assertEquals(Integer.valueOf(PayWebDialog.PAY_FAIL_CODE), failed.code);
        assertNull(failed.bundle);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingThePayPageReportsACancelOnce() throws Exception {
        initAndLogin();
        SdkTestSupport.Result closed = new SdkTestSupport.Result();
        PayWebDialog dialog = pay("G3001", closed);
        bridge(dialog).payClose();
        idle();
        assertEquals(Integer.valueOf(PayWebDialog.PAY_CANCEL_CODE), closed.code);
        assertEquals("取消支付", closed.msg);
        assertFalse(dialog.isShowing());
        // a late page callback after the close is not reported again
        bridge(dialog).paySuccess();
        idle();
        assertNull(closed.bundle);

        SdkTestSupport.Result back = new SdkTestSupport.Result();
        dialog = pay("G3002", back);
        // It is checked with no idle in between, so the back-key cancel reaches the listener at
        // once.
        dialog.onBackPressed();
        assertEquals(Integer.valueOf(PayWebDialog.PAY_CANCEL_CODE), back.code);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weChatReturnOrThePagesQueryAsksTheServerForTheOrder() throws Exception {
        initAndLogin();
        SdkTestSupport.Result unpaid = new SdkTestSupport.Result();
        PayWebDialog dialog = pay("G2001", unpaid);
        // This GET also creates the order on the server, which the later markPaid and query rely
        // on.
        String payInfo = fetchPayPage(dialog);
        bridge(dialog).payWeixin(payInfo);
        // With no app resolving weixin: links, the bridge shows a toast, starts nothing and leaves
        // the dialog open.
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        installWeChat();
        bridge(dialog).payWeixin(payInfo);
        Intent jump = shadowOf(game).getNextStartedActivity();
        assertEquals("weixin://wxpay/bizpayurl?orderId=G2001", jump.getDataString());
        // Regaining window focus, as on return from the app, makes the dialog query the order;
        // G2001 was never marked paid, so the listener gets PAY_FAIL_CODE.
        dialog.onWindowFocusChanged(true);
        SdkTestSupport.waitFor(unpaid::done);
        assertEquals(Integer.valueOf(PayWebDialog.PAY_FAIL_CODE), unpaid.code);
        assertFalse(dialog.isShowing());

        SdkTestSupport.Result paid = new SdkTestSupport.Result();
        dialog = pay("G2002", paid);
        payInfo = fetchPayPage(dialog);
        // The order was marked paid after fetchPayPage made it, so the page's query finds it paid
        // and onSuccess carries the order id.
        assertTrue(server.markPaid("G2002"));
        bridge(dialog).payQuery(new JSONObject(payInfo).getString("queryUrl")); // the page's 我已支付
        SdkTestSupport.waitFor(paid::done);
        assertEquals("G2002", paid.bundle.getString("orderId"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payPageLinksGoToTheirAppsAndOtherLinksLoadInThePage() throws Exception {
        initAndLogin();
        PayWebDialog dialog = pay("G4001", new SdkTestSupport.Result());
        // The client is taken from the shadow WebView so the test can pass it links the way the
        // page would.
        WebViewClient client = shadowOf(dialog.getWebView()).getWebViewClient();
        installWeChat();

        client.shouldOverrideUrlLoading(dialog.getWebView(), "weixin://wxpay/bizpayurl?orderId=G4001");
        assertStarted(Intent.ACTION_VIEW, "weixin://wxpay/bizpayurl?orderId=G4001");
        client.shouldOverrideUrlLoading(dialog.getWebView(), "tel:4001234567");
        assertStarted(Intent.ACTION_DIAL, "tel:4001234567");
        client.shouldOverrideUrlLoading(dialog.getWebView(), "mailto:kefu@example.com");
        assertStarted(Intent.ACTION_VIEW, "mailto:kefu@example.com");
        client.shouldOverrideUrlLoading(dialog.getWebView(), "qq:123456");
        assertStarted("android.intent.action.SENDTO", "imto://qq");
        assertEquals("123456", clipboard());
        client.shouldOverrideUrlLoading(dialog.getWebView(), "weixin:kefu01");
        assertEquals("com.tencent.mm", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("kefu01", clipboard());

        // A plain http page is not an app link, so nothing is started and the WebView loads it
        // itself.
        String page = server.getBaseUrl() + "sdk/policy";
        client.shouldOverrideUrlLoading(dialog.getWebView(), page);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(page, shadowOf(dialog.getWebView()).getLastLoadedUrl());
    }

    /** Init against the stand-in (sets the pay URL), then a player registered there is the logged-in user. */
    private String initAndLogin() throws Exception {
        server = SdkTestSupport.server();
        game = SdkTestSupport.freshGame();
        SdkTestSupport.Result init = new SdkTestSupport.Result();
        SIMGame.getInstance().init(game, init);
        SdkTestSupport.waitFor(init::done);
        // The one-slot array lets the anonymous callback hand the response back to this method.
        ResponseData[] answer = new ResponseData[1];
        new HttpManager(game).regAccountReauest("player01", "pass1234", new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                answer[0] = data;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        SdkTestSupport.waitFor(() -> answer[0] != null);
        JSONObject data = new JSONObject(answer[0].getData());
        // Setting the name, token and login flag directly makes pay() treat this player as the
        // current user without going through the login dialog.
        LoginDataConfig.setLoginUname(game, data.getString("uname"));
        LoginDataConfig.setWkLoginToken(game, data.getString("token"));
        LoginDataConfig.setIsLogin(game, true);
        return data.getString("token");
    }

    private PayWebDialog pay(String orderId, SdkTestSupport.Result listener) {
        // Product, amount and server are fixed so the URL assertions can compare exact values;
        // only the order id varies between calls.
        MPayInfo info = new MPayInfo();
        info.setOrderId(orderId);
        info.setProductName("六元礼包");
        info.setAmount("6.00");
        info.setServerId("s1");
        info.setRoleId("r1");
        info.setExtra("x");
        SIMGame.getInstance().pay(game, info, listener);
        // The dialog is shown before pay() returns, so the latest dialog is the one just opened.
        PayWebDialog dialog = (PayWebDialog) SdkTestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static SdkWebJsInterface bridge(PayWebDialog dialog) {
        return (SdkWebJsInterface) shadowOf(dialog.getWebView()).getJavascriptInterface("androidUtils");
    }

    /** What the WebView would do: GET the loaded pay URL (the stand-in makes the order) and read the page's pay info. */
    private static String fetchPayPage(PayWebDialog dialog) throws Exception {
        String url = shadowOf(dialog.getWebView()).getLastLoadedUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(out);
        }
        // The non-greedy match stops at the first "});" and captures the payInfo object literal; a
        // page without it fails the assert.
        Matcher m = Pattern.compile("var payInfo = (\\{.*?\\});").matcher(out.toString(StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /** WeChat installed: opens weixin:// links and can be launched. */
    private void installWeChat() {
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // A VIEW filter for the weixin scheme lets links resolve to this activity, and a
        // MAIN/LAUNCHER filter lets the package be launched.
        pm.addActivityIfNotPresent(wechat);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("weixin");
        pm.addIntentFilterForActivity(wechat, view);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(wechat, launcher);
    }

    private void assertStarted(String action, String data) {
        // getNextStartedActivity removes the intent it returns, so each call checks the activity
        // started by the preceding link.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link handlers under test put the copied id in the first item of the primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
