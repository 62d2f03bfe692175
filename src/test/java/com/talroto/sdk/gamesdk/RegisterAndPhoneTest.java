/*
 * Drives the login dialog's account-register, phone-register, phone-login, forgot-password and
 * bind-phone screens through their view ids against the stub server. setUp resets that server
 * before each test and builds a fresh game. Helpers type into and click views found by name, and
 * waitFor and waitToast run the main looper until a network answer arrives. Server state a flow
 * needs is created first with call(), which sends an HttpManager request directly and asserts code
 * 200. Verification codes are read back from the server with lastCode rather than guessed.
 */
package com.talroto.sdk.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talroto.sdk.gamesdk.SdkTestSupport.view;
import static com.talroto.sdk.gamesdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.SdkTestSupport.Result;
import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;
import com.talroto.sdk.msdk.utils.app.AppUtils;
import com.talroto.stub.SimStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndPhoneTest {

    private SimStubServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        game = SdkTestSupport.freshGame();
    }

    @Test
    public void accountRegisterFillsAServerAccountAndSavesItsPicture() throws Exception {
        // player01 exists before the dialog opens, so typing that name later gets the server's
        // already-registered answer.
        call(cb -> new HttpManager(game).regAccountReauest("player01", "pw1234", cb));
        Result result = new Result();
        LoginDialog dialog = openLogin(result);
        click(dialog, "sim_login_home_accountReg");
        EditText uname = view(dialog, "sim_reg_account_uname");
        EditText pwd = view(dialog, "sim_reg_account_pwd");
        // The screen fills in a generated name and password asynchronously; once they arrive the
        // test checks their shape: "sim" plus six digits, and eight characters.
        waitFor(() -> uname.length() > 0);
        String account = uname.getText().toString(), password = pwd.getText().toString();
        assertTrue(account.matches("sim\\d{6}") && password.length() == 8);

        // The first tap fails on the agreement even with a password present, so the agreement is
        // checked before the empty-password rule.
        click(dialog, "sim_reg_account_btn");
        assertEquals("请阅读用户协议后勾选同意", ShadowToast.getTextOfLatestToast());
        readAgreement(dialog, "sim_reg_account_agreement");
        check(dialog, "sim_reg_account_agree");
        pwd.setText("");
        click(dialog, "sim_reg_account_btn");
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());

        uname.setText("player01");
        pwd.setText(password);
        click(dialog, "sim_reg_account_btn");
        // The server rejects the duplicate, leaving the dialog open and the listener silent.
        waitToast("该账号已被注册");
        assertTrue(dialog.isShowing() && !result.done());

        uname.setText(account);
        click(dialog, "sim_reg_account_btn");
        waitFor(result::done);
        assertEquals(account, result.bundle.getString("uname"));
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.showedToast("账号密码已截图保存到相册"));
        // The gallery holds one PNG the size of the sim_save_pwd_img panel.
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Reads the saved row's id and MIME type, then decodes the stored bytes to check the
        // picture's size.
        try (Cursor row = game.getContentResolver().query(images, new String[] {"_id", "mime_type"}, null, null, null)) {
            assertTrue(row.getCount() == 1 && row.moveToFirst());
            assertEquals("image/png", row.getString(1));
            try (InputStream in = game.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                Bitmap picture = BitmapFactory.decodeStream(in);
                assertEquals("390x320", picture.getWidth() + "x" + picture.getHeight());
            }
        }
    }

    @Test
    public void phoneRegisterChecksTheNumberCountsDownAndLogsIn() throws Exception {
        Result result = new Result();
        LoginDialog dialog = openLogin(result);
        click(dialog, "sim_login_home_phoneReg");
        TextView getCode = view(dialog, "sim_reg_phone_getCode");
        type(dialog, "sim_reg_phone_phone", "12800000001");
        // A number starting 12 fails the mobile rule, as mobileNumberRule also shows, so no code
        // is requested from the server.
        getCode.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("12800000001"));

        type(dialog, "sim_reg_phone_phone", "13800000001");
        getCode.performClick();
        // The button disables once the server has sent the code and reads 60s; advancing the
        // looper clock 60 seconds re-enables it with its first label.
        waitFor(() -> !getCode.isEnabled());
        assertEquals("60s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled() && "获取验证码".equals(getCode.getText().toString()));

        type(dialog, "sim_reg_phone_pwd", "pw1234");
        readAgreement(dialog, "sim_reg_phone_agreement");
        check(dialog, "sim_reg_phone_agree");
        String code = server.lastCode("13800000001");
        // This picks a six-digit code certain to differ from the real one, so the server answers
        // with the wrong-code toast.
        type(dialog, "sim_reg_phone_code", code.equals("000000") ? "111111" : "000000");
        click(dialog, "sim_reg_phone_btn");
        waitToast("验证码错误");
        assertTrue(dialog.isShowing() && !result.done());

        type(dialog, "sim_reg_phone_code", code);
        click(dialog, "sim_reg_phone_btn");
        waitFor(result::done);
        assertEquals("13800000001", result.bundle.getString("uname"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void phoneLoginNeedsTheAgreementAndOpensItsLinks() throws Exception {
        Result init = new Result();
        SIMGame.getInstance().init(game, init);
        waitFor(init::done);
        // The stored account name is what the phone-login screen fills in.
        LoginDataConfig.setAccountUname(game, "13800000002");
        Result result = new Result();
        LoginDialog dialog = openLogin(result);
        click(dialog, "sim_login_home_phoneLogin");
        assertEquals("13800000002", SdkTestSupport.<EditText>view(dialog, "sim_login_user_phone").getText().toString());

        // The user and policy links each open an SDKCommonWebViewDialog on the URL init received;
        // loadedUrl reads that URL and dismisses the dialog.
        click(dialog, "user");
        assertEquals(server.getBaseUrl() + "sdk/agreement", loadedUrl());
        click(dialog, "policy");
        assertEquals(server.getBaseUrl() + "sdk/policy", loadedUrl());

        type(dialog, "sim_login_verificationCode", "123456");
        click(dialog, "sim_login_byphone_loginBtn");
        assertEquals("请阅读用户协议后勾选同意", ShadowToast.getTextOfLatestToast());
        check(dialog, "sim_login_user_agree");
        // With the server stopped, the login request fails with the network-error toast; server()
        // then restarts it with empty state, so a new code must be sent.
        SdkTestSupport.serverDown();
        click(dialog, "sim_login_byphone_loginBtn");
        waitToast("网络异常，请稍后重试");
        assertTrue(dialog.isShowing() && !result.done());
        server = SdkTestSupport.server();
        type(dialog, "sim_login_verificationCode", sendCode(dialog, "sim_login_getVerificationCode", "13800000002"));
        click(dialog, "sim_login_byphone_loginBtn");
        waitFor(result::done);
        assertEquals("13800000002", result.bundle.getString("uname"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgetPasswordResetsThePhonesAccountAndLogsIn() throws Exception {
        HttpManager http = new HttpManager(game);
        // This registers the phone with oldpw1 through a sent code, so the reset has an account to
        // change.
        call(cb -> http.getVCodeReauest("13800000003", "1", cb));
        call(cb -> http.phoneRegReauest("13800000003", server.lastCode("13800000003"), "oldpw1", cb));
        Result result = new Result();
        LoginDialog dialog = openLogin(result);
        click(dialog, "sim_login_home_forgetPwd");
        type(dialog, "sim_login_find_pwd_userPhone", "13800000003");
        type(dialog, "sim_login_find_pwd_verificationCode",
                sendCode(dialog, "sim_login_find_pwd_getVerificationCode", "13800000003"));
        type(dialog, "sim_login_find_pwd_pwd", "newpw2");
        click(dialog, "sim_login_find_pwd_Btn");
        waitFor(result::done);
        assertEquals("13800000003", result.bundle.getString("uname"));
        assertFalse(dialog.isShowing());

        // After changeAccount, a login with the old password must get the wrong-password toast,
        // proving the reset replaced it.
        SIMGame.getInstance().changeAccount(game, new Result());
        LoginDialog again = openLogin(new Result());
        type(again, "sim_login_home_pwd", "oldpw1");
        click(again, "sim_login_home_loginBtn");
        waitToast("密码错误");
    }

    @Test
    public void bindPhoneAfterAccountLoginAndItsSwitches() throws Exception {
        HttpManager http = new HttpManager(game);
        call(cb -> http.regAccountReauest("player01", "pw1234", cb));
        call(cb -> http.regAccountReauest("player02", "pw1234", cb));
        // A successful account login with no phone bound reports to the listener but keeps the
        // dialog open on the bind screen.
        LoginDialog dialog = accountLogin("player01");
        assertEquals("绑定手机", SdkTestSupport.<TextView>view(dialog, "sim_login_title").getText().toString());
        type(dialog, "sim_login_pb_userPhone", "13800000004");
        type(dialog, "sim_login_pb_verificationCode", sendCode(dialog, "sim_login_pb_getVerificationCode", "13800000004"));
        click(dialog, "sim_login_pb_btn");
        waitFor(() -> !dialog.isShowing());
        assertTrue(FTGameSDKConstant.isPhoneBind);

        SIMGame.getInstance().changeAccount(game, new Result());
        LoginDialog second = accountLogin("player02");
        // Ticking this box before closing is stored through GameSDKCommonConfig, after which
        // auto-login shows no bind screen.
        check(second, "sim_bindphone_tips");
        click(second, "sim_login_close_btn");
        assertFalse(second.isShowing());
        assertTrue(GameSDKCommonConfig.getBindChecked(game));
        autoLogin();
        assertNull(showingLoginDialog());

        // Value 2 overrides the stored tick: the bind screen appears on auto-login, its close
        // button is gone and back does not dismiss it.
        FTGameSDKConstant.isShowBindPhoneView = "2";
        autoLogin();
        LoginDialog forced = showingLoginDialog();
        assertEquals(View.GONE, view(forced, "sim_login_close_btn").getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void mobileNumberRule() {
        // Accepted numbers have 11 digits starting 13 or 19. Rejected: a wrong first or second
        // digit, 10 or 12 digits, a letter, a +86 prefix and the empty string.
        for (String ok : new String[] {"13800138000", "19900000000"}) {
            assertTrue(ok, AppUtils.isMobileNO(ok));
        }
        for (String bad : new String[] {"12800138000", "23800138000", "1380013800", "138001380001", "1380013800a",
                "+8613800138000", ""}) {
            assertFalse(bad, AppUtils.isMobileNO(bad));
        }
    }

    /** Taps a screen's code button; the countdown starts once the server has sent the code. */
    private String sendCode(Dialog dialog, String buttonId, String phone) {
        TextView button = view(dialog, buttonId);
        button.performClick();
        // Waiting for the disabled button means the server has issued the code before lastCode
        // reads it.
        waitFor(() -> !button.isEnabled());
        return server.lastCode(phone);
    }

    private LoginDialog openLogin(Result result) {
        SIMGame.getInstance().login(game, result);
        // The dialog is shown before login() returns, so the latest dialog is this one.
        return (LoginDialog) SdkTestSupport.latestDialog();
    }

    private LoginDialog accountLogin(String uname) {
        Result result = new Result();
        LoginDialog dialog = openLogin(result);
        type(dialog, "sim_login_home_uname", uname);
        type(dialog, "sim_login_home_pwd", "pw1234");
        click(dialog, "sim_login_home_loginBtn");
        // Callers need the dialog still open afterwards, because they go on to use its bind-phone
        // screen.
        waitFor(result::done);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The next login() of a logged-in game: auto-login with the token after 3 s. */
    private void autoLogin() {
        Result result = new Result();
        SIMGame.getInstance().login(game, result);
        // Auto-login waits three seconds on the main looper, so the clock is moved forward before
        // waiting for the network answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(result::done);
        assertTrue(result.bundle != null);
    }

    private static LoginDialog showingLoginDialog() {
        // This searches every dialog shown so far, not just the latest, and returns null when no
        // login dialog is open.
        return (LoginDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof LoginDialog && d.isShowing()).findFirst().orElse(null);
    }

    /** The agreement text opens the user agreement; its button closes it. */
    private static void readAgreement(Dialog dialog, String id) {
        click(dialog, id);
        Dialog agreement = SdkTestSupport.latestDialog();
        assertEquals("用户协议", SdkTestSupport.<TextView>view(agreement, "sim_login_title").getText().toString());
        // The agreement WebView must load the userUrl that init set, read from SDKConstant at call
        // time.
        assertEquals(SDKConstant.userUrl, shadowOf(SdkTestSupport.<WebView>view(agreement, "sim_agreement_web")).getLastLoadedUrl());
        click(agreement, "sim_agreement_btn");
        assertFalse(agreement.isShowing());
    }

    private static String loadedUrl() {
        SDKCommonWebViewDialog web = (SDKCommonWebViewDialog) SdkTestSupport.latestDialog();
        String url = shadowOf(web.getWebView()).getLastLoadedUrl();
        // Dismissing it stops the page dialog from being picked up as the latest dialog by the
        // next check.
        web.dismiss();
        return url;
    }

    private static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    private static void check(Dialog dialog, String id) {
        SdkTestSupport.<CheckBox>view(dialog, id).setChecked(true);
    }

    private static void type(Dialog dialog, String id, String text) {
        SdkTestSupport.<EditText>view(dialog, id).setText(text);
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sets up the server's state through a request of its own. */
    private static void call(Consumer<FTHttpClient.OpenCallBack> request) {
        // 0 means no answer yet; waitFor polls until either callback sets a code, and anything
        // other than 200 fails the setup.
        int[] code = {0};
        request.accept(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                code[0] = data.getCode();
            }

            @Override
            public void onFail(int c, String msg) {
                code[0] = c;
            }
        });
        waitFor(() -> code[0] != 0);
        assertEquals(200, code[0]);
    }
}
