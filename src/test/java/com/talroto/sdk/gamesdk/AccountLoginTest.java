/*
 * Robolectric tests that drive the SDK's login flow end to end against SimStubServer. They cover
 * manual account login with its input checks, the bind-phone, float-window and real-name switches,
 * picking and deleting remembered accounts, timed auto-login, switching or cancelling auto-login,
 * change-account, and the show-password toggles. Each test starts from freshGame in
 * SdkTestSupport, registers accounts over HTTP, opens dialogs through SIMGame and finds views by
 * resource name. The helpers at the end change account before each manual login so that
 * LoginDialog, not AutoLoginDialog, opens.
 */
package com.talroto.sdk.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.talroto.sdk.gamesdk.SdkTestSupport.freshGame;
import static com.talroto.sdk.gamesdk.SdkTestSupport.latestDialog;
import static com.talroto.sdk.gamesdk.SdkTestSupport.server;
import static com.talroto.sdk.gamesdk.SdkTestSupport.view;
import static com.talroto.sdk.gamesdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.SdkTestSupport.Result;
import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.gamesdk.module.floatView.FloatWindowManager;
import com.talroto.sdk.gamesdk.module.login.AutoLoginDialog;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.stub.SimStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLoginChecksInputThenRemembersTheAccount() throws Exception {
        register("player1", "pass111");
        Activity game = freshGame();
        Result result = new Result();
        SIMGame.getInstance().login(game, result);
        Dialog dialog = latestDialog();
        // An empty account name is rejected with a toast before any request is sent.
        enter(dialog, "", "pass111");
        assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
        enter(dialog, "player1", "");
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, latestDialog()); // no request, so no loading dialog
        // A wrong password does reach the server; the dialog stays open and the game's callback is
        // not called.
        enter(dialog, "player1", "wrong");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(result.done());

        enter(dialog, "player1", "pass111");
        waitFor(result::done);
        assertEquals("player1", result.bundle.getString("uname"));
        // The token handed to the game has to equal the one stored for later auto-login.
        assertEquals(result.bundle.getString("token"), LoginDataConfig.getWkLoginToken(game));
        assertEquals("player1", LoginDataConfig.getAccountUname(game));
        assertEquals("pass111", LoginDataConfig.getAccountPwd(game));
        // Index 0 is the newest entry, because addAccountToFile puts each saved account first.
        UserInfoBean saved = new AccountTools(game).getAccountsFromFile(game).get(0);
        assertEquals("player1/pass111", saved.getUname() + "/" + saved.getPwd());
        assertTrue(LoginDataConfig.getIsLogin(game));
        assertTrue(floatShown());
        // With freshGame's settings the login dialog stays open on the bind-phone screen, and a
        // real-name dialog becomes the latest dialog.
        assertTrue(dialog.isShowing());
        assertEquals("绑定手机", text(dialog, "sim_login_title"));
        assertEquals("实名认证", text(latestDialog(), "sim_login_title"));
    }

    @Test
    public void bindPhoneFloatAndCertFollowTheSwitches() throws Exception {
        register("player2", "pass222");
        Activity game = game("0");
        Dialog dialog = loginByHand(game, "player2", "pass222");
        // With every switch off, a successful login closes the dialog and shows neither the float
        // window nor an SDKCommonDialog.
        assertFalse(dialog.isShowing());
        assertFalse(floatShown());
        assertFalse(latestDialog() instanceof SDKCommonDialog);

        // Value "1" shows the bind-phone screen with a don't-remind option and a close button.
        FTGameSDKConstant.isShowBindPhoneView = "1";
        dialog = loginByHand(game, "player2", "pass222");
        assertEquals("绑定手机", text(dialog, "sim_login_title"));
        view(dialog, "sim_bindphone_tips").performClick(); // 不再提示
        view(dialog, "sim_login_close_btn").performClick();
        assertFalse(dialog.isShowing());
        // After don't-remind and close, the next login under the same switch closes the dialog at
        // once.
        assertFalse(loginByHand(game, "player2", "pass222").isShowing());

        // Value "2" makes binding mandatory: the dialog is not cancelable and has no close button.
        FTGameSDKConstant.isShowBindPhoneView = "2";
        dialog = loginByHand(game, "player2", "pass222");
        assertTrue(dialog.isShowing());
        assertEquals("绑定手机", text(dialog, "sim_login_title"));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, view(dialog, "sim_login_close_btn").getVisibility());
    }

    @Test
    public void savedAccountsCanBePickedAndDeleted() throws Exception {
        register("alice", "alicepw", "bob", "bobpw");
        Activity game = game("0");
        loginByHand(game, "alice", "alicepw");
        loginByHand(game, "bob", "bobpw");
        // A null name only opens the dialog, without logging in.
        Dialog dialog = loginByHand(game, null, null);
        view(dialog, "sim_login_home_account_list").performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.dismiss(); // closed and opened again: the list is read anew
        Thread.sleep(550); // past the presenter's 500 ms double-tap guard (real clock)
        view(dialog, "sim_login_home_account_list").performClick();
        // pop is the window from the first click, so its showing again means the list reuses that
        // PopupWindow.
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // bob logged in last, so he is row 0.
        View bobRow = list.getAdapter().getView(0, null, list);
        assertEquals("bob", ((TextView) bobRow.findViewById(id("account"))).getText().toString());

        // Deleting updates both the adapter and the account file.
        bobRow.findViewById(id("delete")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<UserInfoBean> file = new AccountTools(game).getAccountsFromFile(game);
        assertEquals("alice", file.get(0).getUname());
        assertEquals(1, file.size());

        // Picking a row closes the list and fills both login fields with that account.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(pop.isShowing());
        assertEquals("alice", text(dialog, "sim_login_home_uname"));
        assertEquals("alicepw", text(dialog, "sim_login_home_pwd"));
    }

    @Test
    public void autoLoginUsesTheStoredTokenAfterThreeSeconds() throws Exception {
        register("player3", "pass333");
        Activity game = game("0");
        loginByHand(game, "player3", "pass333");
        String firstToken = LoginDataConfig.getWkLoginToken(game);
        Result result = new Result();
        SIMGame.getInstance().login(game, result);
        Dialog auto = latestDialog();
        assertEquals(AutoLoginDialog.class, auto.getClass());
        assertEquals("player3", text(auto, "text_account"));
        // After 2900 ms of main-looper time no request has started yet; 200 ms more passes the
        // 3000 ms mark and the auto-login request goes out.
        idle(2900);
        assertSame(auto, latestDialog());
        idle(200);
        waitFor(result::done);
        assertEquals("player3", result.bundle.getString("uname"));
        // Auto-login gets a new token from the server instead of handing back the stored one.
        assertNotEquals(firstToken, result.bundle.getString("token"));
        assertFalse(auto.isShowing());
    }

    @Test
    public void autoLoginCanBeSwitchedCancelledOrRefused() throws Exception {
        SimStubServer server = register("player4", "pass444");
        Activity game = game("0");
        loginByHand(game, "player4", "pass444");

        Result switched = new Result();
        SIMGame.getInstance().login(game, switched);
        Dialog auto = latestDialog();
        // Switching account closes the auto-login dialog, stops its timer and opens LoginDialog.
        view(auto, "btn_changeAccount").performClick();
        assertFalse(auto.isShowing());
        Dialog login = latestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        idle(3000);
        assertSame(login, latestDialog()); // the timer was stopped: no request
        login.dismiss();

        Result cancelled = new Result();
        SIMGame.getInstance().login(game, cancelled);
        // Back on the auto-login dialog reports code 205 to the game.
        latestDialog().onBackPressed();
        assertEquals(Integer.valueOf(205), cancelled.code);

        server.reset(); // the stored token is no longer known
        Result refused = new Result();
        SIMGame.getInstance().login(game, refused);
        idle(3000);
        // A refused token falls back to the manual LoginDialog.
        waitFor(() -> latestDialog() instanceof LoginDialog && latestDialog().isShowing());
        // Neither switching nor a refused token calls the game back; only a finished login does.
        assertFalse(switched.done() || refused.done());
    }

    @Test
    public void changeAccountLogsOutAndTheNextLoginAsksAgain() throws Exception {
        register("player5", "pass555");
        Activity game = game("1");
        loginByHand(game, "player5", "pass555");
        assertTrue(floatShown());
        Result result = new Result();
        SIMGame.getInstance().changeAccount(game, result);
        // changeAccount answers at once with a bundle, removes the float window and clears the
        // logged-in flag.
        assertNotNull(result.bundle);
        assertFalse(floatShown());
        assertFalse(LoginDataConfig.getIsLogin(game));
        SIMGame.getInstance().login(game, new Result());
        Dialog dialog = latestDialog();
        // Being logged out, the next login opens LoginDialog, with the last account name filled
        // in.
        assertEquals(LoginDialog.class, dialog.getClass());
        assertEquals("player5", text(dialog, "sim_login_home_uname"));
    }

    @Test
    public void everyEyeShowsAndHidesItsPassword() throws Exception {
        server();
        SIMGame.getInstance().login(freshGame(), new Result());
        Dialog dialog = latestDialog();
        toggleEye(dialog, "sim_login_home_eye", "sim_login_home_pwd", true);
        view(dialog, "sim_login_home_forgetPwd").performClick();
        toggleEye(dialog, "sim_login_find_pwd_eye", "sim_login_find_pwd_pwd", true);
        view(dialog, "sim_login_close").performClick();
        view(dialog, "sim_login_home_phoneReg").performClick();
        toggleEye(dialog, "sim_reg_phone_eye", "sim_reg_phone_pwd", true);
        view(dialog, "sim_reg_phone_toAccountReg").performClick();
        // the account screen fills in a server-made account and shows its password
        waitFor(() -> text(dialog, "sim_reg_account_uname").length() > 0);
        // Unlike the other screens, the account-registration password starts out visible.
        toggleEye(dialog, "sim_reg_account_eye", "sim_reg_account_pwd", false);
    }

    private static void toggleEye(Dialog dialog, String eye, String pwd, boolean hidden) {
        TextView field = view(dialog, pwd);
        // The expected state flips after each of the three clicks, starting from the given one;
        // e.g. hidden=true checks hidden, shown, hidden.
        for (int i = 0; i < 3; i++, hidden = !hidden) {
            assertEquals(pwd, hidden, field.getTransformationMethod() instanceof PasswordTransformationMethod);
            view(dialog, eye).performClick();
        }
    }

    /** A fresh game with the bind-phone and real-name screens off and the float button as given. */
    private static Activity game(String floatView) throws Exception {
        Activity game = freshGame();
        // Set after freshGame, so these values are the ones in force during the test.
        FTGameSDKConstant.isShowBindPhoneView = "0";
        FTGameSDKConstant.isShowCertView = "0";
        FTGameSDKConstant.isShowFloatView = floatView;
        return game;
    }

    /** Change account and open the login dialog; given a name, log in there. */
    private static Dialog loginByHand(Activity game, String uname, String pwd) {
        // Changing account first clears the logged-in state, so the login call below opens
        // LoginDialog instead of AutoLoginDialog.
        SIMGame.getInstance().changeAccount(game, new Result());
        Result result = new Result();
        SIMGame.getInstance().login(game, result);
        Dialog dialog = latestDialog();
        assertEquals(LoginDialog.class, dialog.getClass());
        if (uname != null) {
            enter(dialog, uname, pwd);
            waitFor(result::done);
            assertNotNull(result.bundle);
        }
        return dialog;
    }

    private static void enter(Dialog dialog, String uname, String pwd) {
        ((TextView) view(dialog, "sim_login_home_uname")).setText(uname);
        ((TextView) view(dialog, "sim_login_home_pwd")).setText(pwd);
        // Clicking login runs the dialog's own checks, so empty fields give a toast instead of a
        // request.
        view(dialog, "sim_login_home_loginBtn").performClick();
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    private static boolean floatShown() {
        return FloatWindowManager.getInstance().isAddedWindow();
    }

    private static int id(String name) {
        return LayoutUtil.getIdByName(name, "id", RuntimeEnvironment.getApplication());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs the tasks due in that span, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The cleared stand-in server holding these accounts (name, password, name, password...). */
    private static SimStubServer register(String... account) throws Exception {
        SimStubServer server = server();
        // Arguments come in name/password pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < account.length; i += 2) {
            URL url = new URL(server.getBaseUrl() + "sdk/register?uname=" + account[i] + "&pwd=" + account[i + 1]);
            String answer = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is used as the assertion message, so a failed registration shows the
            // server's answer.
            assertTrue(answer, answer.contains("\"code\":200"));
        }
        return server;
    }
}
