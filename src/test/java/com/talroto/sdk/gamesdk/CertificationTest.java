/*
 * Tests the real-name certification step that follows logging in with an account the stub server
 * reports as uncertified. Each test registers and logs in through `loginUncertified`, then fills
 * the certification dialog through `submit`. The tests check three paths: a successful
 * certification, local field checks that send no request, and a forced certification that the
 * server refuses and that ends in a logout. The certification flags live in static fields of
 * `FTGameSDKConstant`, and the game's back-to-login listener is a static too, so the `@After` hook
 * clears that listener between tests.
 */
package com.talroto.sdk.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.gamesdk.module.login.TipsDialog;
import com.talroto.sdk.gamesdk.utils.IDCardUtil;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.stub.SimStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private static final String ADULT_ID = withCheck("11010519900307123"); // born 1990-03-07, check digit 9

    @After
    public void forgetTheGameListener() {
        // The forced-certification test installs a listener, and every later test would otherwise
        // inherit it.
        SIMGame.getInstance().setBackToGameLoginListener(null); // a static: keep it out of other tests
    }

    @Test
    public void loginOfAnUncertifiedAccountAsksForRealNameAndA200CertifiesIt() throws Exception {
        // Called for its side effect of starting the stub server that the SDK's requests go to;
        // the returned instance is not needed here.
        SdkTestSupport.server();
        Activity game = SdkTestSupport.freshGame();
        Dialog cert = loginUncertified(game);
        assertEquals("实名认证", ((TextView) SdkTestSupport.view(cert, "sim_login_title")).getText().toString());
        // A visible close button marks the optional form of the dialog, unlike the forced form in
        // the third test.
        assertEquals(View.VISIBLE, SdkTestSupport.view(cert, "sim_close_btn").getVisibility());

        submit(cert, "张三", ADULT_ID);
        // The dialog only closes once the server has answered, so this wait also covers the
        // network round trip.
        SdkTestSupport.waitFor(() -> !cert.isShowing());
        assertTrue(FTGameSDKConstant.isCertificate);
        assertTrue(FTGameSDKConstant.is_adult);
    }

    @Test
    public void badFieldsAreToldLocallyAndSendNothing() throws Exception {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.freshGame();
        Dialog cert = loginUncertified(game);
        // Taken after the certification dialog is up, so any loading dialog opened by a submit
        // would raise the count.
        int shown = ShadowDialog.getShownDialogs().size();
        // Each row holds a name, an ID and the toast expected for it; the last row keeps the first
        // 17 digits and swaps the right check digit 9 for 0.
        String[][] cases = {
                {"", ADULT_ID, "请输入您的名字"},
                {"张三", "", "请输入您的身份证号"},
                {"张", ADULT_ID, "姓名最少2个字"},
                {"张三", ADULT_ID.substring(0, 17) + "0", "身份证号格式不正确"},
        };
        for (String[] c : cases) {
            // Each `submit` sleeps past the double-tap guard, so every row reaches the checks
            // rather than being dropped as a repeat tap.
            submit(cert, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The pause gives any request that had gone out time to be answered before the checks
        // below.
        Thread.sleep(300);
        SdkTestSupport.waitFor(() -> true);
        // no loading dialog, no answer: the dialog would have closed on any answer
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(cert.isShowing());
        assertFalse(FTGameSDKConstant.isCertificate);
    }

    @Test
    public void forcedCertificationRefusedByTheServerLogsOutThroughTheTips() throws Exception {
        SimStubServer server = SdkTestSupport.server();
        Activity game = SdkTestSupport.freshGame();
        // "2" makes certification compulsory: the close button is hidden and the back key does not
        // dismiss the dialog.
        FTGameSDKConstant.isShowCertView = "2";
        SdkTestSupport.Result back = new SdkTestSupport.Result();
        SIMGame.getInstance().setBackToGameLoginListener(back);
        Dialog cert = loginUncertified(game);
        assertEquals(View.GONE, SdkTestSupport.view(cert, "sim_close_btn").getVisibility());
        cert.onBackPressed();
        assertTrue(cert.isShowing());

        server.reset(); // the stand-in forgets the token: it answers 204
        submit(cert, "张三", ADULT_ID);
        SdkTestSupport.waitFor(() -> SdkTestSupport.latestDialog() instanceof TipsDialog);
        Dialog tips = SdkTestSupport.latestDialog();
        assertFalse(cert.isShowing());
        assertFalse(FTGameSDKConstant.isCertificate);
        assertEquals("登录已失效，请重新登录",
                ((TextView) SdkTestSupport.view(tips, "sim_tips_dialog_message")).getText().toString());
        tips.onBackPressed();
        assertTrue(tips.isShowing());
        // Refusing certification alone does not end the session; only confirming the tips dialog
        // does.
        assertTrue(LoginDataConfig.getIsLogin(game));

        SdkTestSupport.view(tips, "sim_tips_dialog_confirm").performClick();
        assertFalse(tips.isShowing());
        // A non-null bundle shows that confirming the tips dialog called the game's back-to-login
        // listener.
        assertNotNull(back.bundle);
        assertFalse(LoginDataConfig.getIsLogin(game));
        assertFalse(SDKConstant.isLoginYQSDK);
    }

    @Test
    public void idCardRules() {
        assertTrue(IDCardUtil.validate_effective(ADULT_ID));
        // the sample number of GB 11643, check digit X
        assertTrue(IDCardUtil.validate_effective("11010519491231002X"));
        // The same body as the sample above with check digit 0 instead of X, so only the check
        // digit is wrong.
        assertFalse(IDCardUtil.validate_effective("110105194912310020"));
        assertFalse(IDCardUtil.validate_effective(withCheck("11010519900230123"))); // 30 February
        assertFalse(IDCardUtil.validate_effective(withCheck("11010519901307123"))); // month 13
        assertFalse(IDCardUtil.validate_effective(withCheck("11010529900307123"))); // in the future
        assertFalse(IDCardUtil.validate_effective(withCheck("99010519900307123"))); // no such province
        assertFalse(IDCardUtil.validate_effective(ADULT_ID.substring(0, 17))); // 17 long
        assertFalse(IDCardUtil.validate_effective(ADULT_ID + "1")); // 19 long
    }

    /** Registers an account on the stand-in, then logs in with it on the login dialog; returns the certification dialog. */
    private static Dialog loginUncertified(Activity game) throws Exception {
        // With the phone-binding flag at "0", the dialog that appears after login is expected to
        // be the certification one, which the wait below checks by type.
        FTGameSDKConstant.isShowBindPhoneView = "0";
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can then poll.
        boolean[] registered = new boolean[1];
        // The account is made through the HTTP layer directly, so the login dialog below sees an
        // existing account; `onFail` leaves the flag false, and the wait then does not end.
        new HttpManager(game).regAccountReauest("player01", "pass1234", new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                registered[0] = data.getCode() == 200;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        SdkTestSupport.waitFor(() -> registered[0]);

        SdkTestSupport.Result result = new SdkTestSupport.Result();
        SIMGame.getInstance().login(game, result);
        Dialog login = SdkTestSupport.latestDialog();
        SdkTestSupport.<EditText>view(login, "sim_login_home_uname").setText("player01");
        SdkTestSupport.<EditText>view(login, "sim_login_home_pwd").setText("pass1234");
        SdkTestSupport.view(login, "sim_login_home_loginBtn").performClick();
        // Both must hold: the login callback has fired and the topmost dialog is the certification
        // dialog.
        SdkTestSupport.waitFor(() -> result.done() && SdkTestSupport.latestDialog() instanceof SDKCommonDialog);
        // Login itself succeeds and hands back a bundle even though the account is not yet
        // certified.
        assertNotNull(result.bundle);
        assertFalse(FTGameSDKConstant.isCertificate);
        return SdkTestSupport.latestDialog();
    }

    /** Fills the view's fields and taps submit, past CertificationView's 500 ms double-tap guard (real clock). */
    private static void submit(Dialog cert, String name, String id) throws InterruptedException {
        SdkTestSupport.<EditText>view(cert, "sim_cert_name").setText(name);
        SdkTestSupport.<EditText>view(cert, "sim_cert_userId").setText(id);
        // 550 ms leaves a margin over the 500 ms guard, and each call sleeps, so back-to-back
        // submits in a loop are each taken.
        Thread.sleep(550);
        SdkTestSupport.view(cert, "sim_cert_completeBtn").performClick();
    }

    /** A 17-digit body plus its ISO 7064 MOD 11-2 check digit. */
    private static String withCheck(String body) {
        // Weight i is 2^(17-i) mod 11, so the first digit weighs 7 and the last weighs 2.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // For ADULT_ID's body the weighted sum is 190, and 190 mod 11 = 3, which picks '9' at
        // index 3 of the table.
        return body + "10X98765432".charAt(sum % 11);
    }
}
