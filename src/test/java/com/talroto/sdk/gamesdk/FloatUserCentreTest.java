/*
 * Exercises the floating button that appears after login and the web user centre it opens. The
 * tests cover dragging, docking and fading of the button, the page's JavaScript bridge object and
 * the web dialogs that the bridge opens. They also cover logout and a later login, a password
 * change, and an APK download that ends in an install intent. Every test starts from
 * `loggedInGame`, which inits the SDK and registers and logs in a fresh account. Views the SDK
 * adds through the WindowManager, such as the button and popups, are found through Robolectric's
 * window manager shadow. Main-thread work is run by advancing the main looper with `idle`.
 */
package com.talroto.sdk.gamesdk;

import static com.talroto.sdk.gamesdk.SdkTestSupport.latestDialog;
import static com.talroto.sdk.gamesdk.SdkTestSupport.view;
import static com.talroto.sdk.gamesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.gamesdk.module.floatView.FloatDiaLog;
import com.talroto.sdk.gamesdk.module.floatView.FloatDiaLog2023;
import com.talroto.sdk.gamesdk.module.floatView.FloatWindowManager;
import com.talroto.sdk.gamesdk.module.floatView.FloatWindowView;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatUserCentreTest {

    @Test
    public void floatButtonDragsSnapsDocksAndTapOpensTheUserCentre() throws Exception {
        Activity game = loggedInGame();
        FloatWindowView button = floatButton(game);
        View icon = button.getChildAt(0);
        // A press, a pause, then a move far from the press point is handled as a drag and not as a
        // tap.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        idle(150);
        touch(icon, MotionEvent.ACTION_MOVE, 300, 200);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        // While dragging, the button is centred vertically on the finger: a move to y = 200 puts
        // its top at 200 minus half the icon's height.
        assertEquals(200 - icon.getMeasuredHeight() / 2, lp.y);
        touch(icon, MotionEvent.ACTION_UP, 300, 200);
        // On release the button snaps to the nearer side; x = 300 lies on the right side, so it is
        // docked at or past the screen's right edge.
        assertTrue(lp.x >= game.getResources().getDisplayMetrics().widthPixels);
        assertTrue(FloatWindowManager.getInstance().isActivated());
        // About five seconds after docking the button leaves its active state, and about three
        // seconds later its alpha is lowered to 0.8.
        idle(5100);
        assertFalse(FloatWindowManager.getInstance().isActivated());
        idle(3100);
        assertEquals(0.8f, button.getAlpha(), 0.001f);

        // Press and release at the same point with no pause count as a tap, which opens the user
        // centre.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        idle(0);
        Dialog centre = latestDialog();
        assertEquals(FloatDiaLog2023.class, centre.getClass());
        // The user centre loads its page with the logged-in account's name and token as query
        // parameters.
        assertEquals(ApiUrl.FTSDK_WINDOWS_URL + "?uname=" + LoginDataConfig.getLoginUname(game)
                + "&token=" + LoginDataConfig.getWkLoginToken(game),
                shadowOf(web(centre)).getLastLoadedUrl());
        // a link on the page's own host stays in the page; another site opens outside it, away from the bridge
        WebViewBase page = web(centre);
        String own = ApiUrl.FTSDK_WINDOWS_URL + "/gift";
        // Returning true means the WebView client handled the link itself, here by loading it in
        // the same page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own));
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.org/news");
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        // A link to another host is not loaded in the page; it is sent to the system as a
        // VIEW-style activity carrying that URI.
        assertEquals(Uri.parse("http://example.org/news"), shadowOf(game).getNextStartedActivity().getData());
        // Tapping the outer layer of the dialog dismisses it.
        view(centre, "sim_fw_over_layout").performClick();
        assertFalse(centre.isShowing());
    }

    @Test
    public void changeAccountLogsOutAndHidesTheFloatButton() throws Exception {
        Activity game = loggedInGame();
        // With no listener set, the logout path cannot return to the game, so confirming only
        // shows a toast asking for one.
        SIMGame.getInstance().setBackToGameLoginListener(null);
        Dialog centre = openCentre(game);
        // The `js(centre)` lookup runs here on the main thread, and only the call itself runs on
        // the bridge thread.
        onBridgeThread(js(centre)::changeAccountBtn);
        view(latestDialog(), "sim_tips_dialog_confirm").performClick();
        idle(50);
        assertEquals("请设置backToGameLoginListener监听", ShadowToast.getTextOfLatestToast());

        SdkTestSupport.Result back = new SdkTestSupport.Result();
        SIMGame.getInstance().setBackToGameLoginListener(back);
        centre = openCentre(game);
        onBridgeThread(js(centre)::changeAccountBtn);
        Dialog ask = latestDialog();
        assertEquals("是否退出当前账号", ((TextView) view(ask, "sim_tips_dialog_message")).getText().toString());
        view(ask, "sim_tips_dialog_confirm").performClick();
        idle(50);
        assertNotNull(back.bundle);
        assertFalse(ask.isShowing() || centre.isShowing());
        assertFalse(LoginDataConfig.getIsLogin(game) || SDKConstant.isLoginYQSDK);
        // Logout removes the floating button from the window manager, so no `FloatWindowView` is
        // left.
        assertEquals(null, floatButton(game));

        // the older user centre's logout asks the same way
        onBridgeThread(new FloatDiaLog(game).new JsObj(game)::changeAccountBtn);
        // The older dialog's bridge object opens the same kind of tips dialog, with its own
        // message.
        assertEquals("是否注销当前账号", ((TextView) view(latestDialog(), "sim_tips_dialog_message")).getText().toString());

        // the game logs in again from another activity: the float button is made there, not in the finished one
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The first activity is finished before login, so the float button must attach to `next`
        // or the check below fails.
        game.finish();
        SdkTestSupport.Result again = new SdkTestSupport.Result();
        SIMGame.getInstance().login(next, again);
        // The login button is pressed without filling the fields, and the login is expected to
        // succeed with what the dialog already shows.
        view(latestDialog(), "sim_login_home_loginBtn").performClick();
        waitFor(again::done);
        assertNotNull(again.bundle);
        assertEquals(next, floatButton(next).getContext());
    }

    @Test
    public void passwordChangedInTheCentreStillLogsIn() throws Exception {
        Activity game = loggedInGame();
        FloatDiaLog2023.JsObj js = js(openCentre(game));
        // what the stand-in's user page does: the server takes the new password, then the page hands it on
        String form = "sdk/user/password?uname=" + LoginDataConfig.getLoginUname(game)
                + "&token=" + LoginDataConfig.getWkLoginToken(game) + "&pwd=newpass88";
        // Plays the server side of a password change with a plain HTTP request, so that the
        // server's stored password differs from the SDK's.
        try (InputStream in = new URL(ApiUrl.getBaseUrl(game) + form).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
        }
        // The bridge call alone updates the password that the SDK keeps locally for the account.
        js.changePassword("newpass88");
        assertEquals("newpass88", LoginDataConfig.getAccountPwd(game));

        // Logs out first, so that the login below starts from the account list rather than an
        // active session.
        SIMGame.getInstance().changeAccount(game, new SdkTestSupport.Result());
        SdkTestSupport.Result login = new SdkTestSupport.Result();
        SIMGame.getInstance().login(game, login);
        Dialog dialog = latestDialog();
        EditText pwd = view(dialog, "sim_login_home_pwd");
        // The field is cleared so that only picking the account from the list can refill it.
        pwd.setText("");
        // Opens the account list in a popup window, which is added to the window manager rather
        // than to the dialog.
        view(dialog, "sim_login_home_account_list").performClick();
        for (View v : windowViews(game)) {
            ListView list = findList(v);
            if (list != null) {
                // Clicking row 0 picks the stored account and fills its saved password into the
                // field.
                list.performItemClick(null, 0, 0);
            }
        }
        assertEquals("newpass88", pwd.getText().toString());
        view(dialog, "sim_login_home_loginBtn").performClick();
        waitFor(login::done);
        assertNotNull(login.bundle);
    }

    @Test
    public void downloadEndsInAnInstallIntentServedByTheFileProvider() throws Exception {
        Activity game = loggedInGame();
        Dialog centre = openCentre(game);
        // One call both enqueues the download with the DownloadManager and sets up the handling of
        // its completion.
        js(centre).downGameApk("http://127.0.0.1/files/game.apk", "com.example.game");
        idle(0);
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        assertEquals(1, sdm.getRequestCount());
        DownloadManager.Request request = sdm.getRequest(0);
        assertEquals(Uri.parse("http://127.0.0.1/files/game.apk"), shadowOf(request).getUri());
        // Robolectric does not write the file, so the test creates it at the request's destination
        // itself.
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals("game.apk", apk.getName());
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // These four bytes begin every zip file, which an APK is; reading them back later
            // proves the same file is served.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast names download id 0, which the SDK is expected to match to the single
        // request above.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle(0);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talroto.sdk.gamesdk.fileProvider", install.getData().getAuthority());
        try (InputStream in = game.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(new byte[]{'P', 'K', 3, 4}, in.readAllBytes());
        }

        // A download link in the page takes the same way
        shadowOf(web(centre)).getDownloadListener().onDownloadStart("http://127.0.0.1/files/other.apk", "", "", "", 0);
        // The WebView's download listener enqueues through the same code path, so the request
        // count rises to 2.
        assertEquals(2, sdm.getRequestCount());
    }

    @Test
    public void bridgeOpensWebDialogsCopiesLaunchesAndAnswersFileChoosers() throws Exception {
        Activity game = loggedInGame();
        Dialog centre = openCentre(game);
        FloatDiaLog2023.JsObj js = js(centre);
        js.openUserAgreement();
        assertWebDialog("用户协议", SDKConstant.userUrl);
        js.openPrivacyAgreement();
        assertWebDialog("隐私协议", SDKConstant.policyUrl);
        js.openOnlineKf("http://127.0.0.1/kefu");
        // The customer-service dialog is opened with an empty title and hides its title bar.
        Dialog kefu = assertWebDialog("", "http://127.0.0.1/kefu");
        assertEquals(View.GONE, view(kefu, "sim_web_title_bar").getVisibility());
        WebViewBase kefuPage = ((SDKCommonWebViewDialog) kefu).getWebView();
        // A `tel:` link is passed out as a dial intent instead of being loaded in the page.
        shadowOf(kefuPage).getWebViewClient().shouldOverrideUrlLoading(kefuPage, "tel:4001234567");
        assertEquals(Intent.ACTION_DIAL, shadowOf(game).getNextStartedActivity().getAction());
        // From here on, starting an activity with no app to handle it fails, so the `mailto:` link
        // takes the error path and shows a toast.
        shadowOf(game.getApplication()).checkActivities(true);
        shadowOf(kefuPage).getWebViewClient().shouldOverrideUrlLoading(kefuPage, "mailto:kf@example.org");
        assertEquals("没有找到可用的应用", ShadowToast.getTextOfLatestToast());
        // Restored so later starts in this test are recorded without needing a resolvable
        // activity.
        shadowOf(game.getApplication()).checkActivities(false);

        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        // Registers a launcher activity for the package, so that launching it by package name can
        // resolve.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), wechat);
        // The argument is copied to the clipboard before the app is launched.
        js.openWechat("sim_kefu");
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sim_kefu", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号码到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());

        WebViewBase page = web(centre);
        Uri[][] chosen = new Uri[1][];
        // The chooser starts an activity for result, and the callback keeps the Uri array it will
        // be handed.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, null);
        int code = shadowOf(game).getNextStartedActivityForResult().requestCode;
        Uri file = Uri.parse("content://media/1");
        // The result comes back through the SDK's public `onActivityResult` with the same request
        // code, which passes the chosen URI to the page's callback.
        SIMGame.getInstance().onActivityResult(code, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        int[] progress = {-1};
        // `SdkWebChromeClient` forwards the WebView's progress percentage unchanged to the
        // callback's `loading`.
        new SdkWebChromeClient(game, new SdkWebCallback() {
            public void loadStart(String url) { }
            public void loading(int percent) { progress[0] = percent; }
            public void loadFinish() { }
            public void loadError(String msg) { }
        }).onProgressChanged(page, 60);
        assertEquals(60, progress[0]);
    }

    /** Init, then a real login: the login dialog's account register screen, with the account the server made. */
    private static Activity loggedInGame() throws Exception {
        Activity game = SdkTestSupport.freshGame();
        // With "isShowCertView" at "0" in the init answer, no certification dialog follows the
        // login.
        SdkTestSupport.server().setInitValue("isShowCertView", "0");
        SdkTestSupport.Result init = new SdkTestSupport.Result();
        SIMGame.getInstance().init(game, init);
        waitFor(init::done);
        SdkTestSupport.Result login = new SdkTestSupport.Result();
        SIMGame.getInstance().login(game, login);
        Dialog dialog = latestDialog();
        // Switches the login dialog to its account-register screen.
        view(dialog, "sim_login_home_accountReg").performClick();
        EditText uname = view(dialog, "sim_reg_account_uname");
        // The register screen fills the user name in asynchronously with a name from the server,
        // so the test waits until it is set.
        waitFor(() -> uname.length() > 0);
        ((CheckBox) view(dialog, "sim_reg_account_agree")).setChecked(true);
        // With the agreement box ticked, registering also logs in, which completes the `login`
        // result.
        view(dialog, "sim_reg_account_btn").performClick();
        waitFor(login::done);
        assertNotNull(login.bundle);
        return game;
    }

    private static Dialog openCentre(Activity game) {
        // `performClick` on the icon opens the centre directly, without the touch sequence the
        // drag test uses.
        floatButton(game).getChildAt(0).performClick();
        return latestDialog();
    }

    private static List<View> windowViews(Activity game) {
        // Only views added through the activity's WindowManager appear here, which is where the
        // float button and popups live.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private static FloatWindowView floatButton(Activity game) {
        for (View v : windowViews(game)) {
            if (v instanceof FloatWindowView) {
                return (FloatWindowView) v;
            }
        }
        // A null result means no float button is attached, which the logout test relies on.
        return null;
    }

    /** The account list sits in a popup window. */
    private static ListView findList(View v) {
        // A `ListView` is returned as is; any other non-group view ends the search on this branch
        // with null.
        if (v instanceof ListView || !(v instanceof ViewGroup)) {
            return v instanceof ListView ? (ListView) v : null;
        }
        // Depth-first over the children, returning the first `ListView` found.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static WebViewBase web(Dialog centre) {
        return view(centre, "fw_content");
    }

    private static FloatDiaLog2023.JsObj js(Dialog centre) {
        // The user centre's page registers its bridge object under the name "androidUtils".
        return (FloatDiaLog2023.JsObj) shadowOf(web(centre)).getJavascriptInterface("androidUtils");
    }

    private static Dialog assertWebDialog(String title, String url) {
        // Lets the posted work that shows the web dialog run before the dialog is looked up.
        idle(50);
        Dialog dialog = latestDialog();
        assertEquals(title, ((TextView) view(dialog, "sim_web_title")).getText().toString());
        assertEquals(url, shadowOf(((SDKCommonWebViewDialog) dialog).getWebView()).getLastLoadedUrl());
        return dialog;
    }

    /** A page's bridge calls arrive on the WebView's own thread, not the main one. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        // Joining before idling makes sure the bridge call has posted its main-thread work before
        // the looper runs it.
        bridge.join();
        idle(50);
    }

    private static void idle(long ms) {
        // Runs main-looper tasks that fall due within `ms`, advancing the scheduler clock by that
        // much.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, so timing between touches comes only from the
        // looper idling in between.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
