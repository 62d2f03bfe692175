/*
 * Robolectric tests for the SDK's init and exit entry points. Each test starts from freshGame, so
 * static switches left by earlier tests do not leak in. Init reads its answer from the stub server
 * on another thread, so the test waits on the Result listener before checking the static constants
 * the SDK fills in. Exit is driven through the confirmation dialog it shows, by clicking its
 * confirm or cancel button and checking which callback fired.
 */
package com.talroto.sdk.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.stub.SimStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitExitTest {

    @Test
    public void initSetsTheSwitchesAndUrlsThatTheServerSent() throws Exception {
        SimStubServer server = SdkTestSupport.server();
        // These differ from freshGame's default of "1", so the assertions prove the values came
        // from the server's answer.
        server.setInitValue("isShowCertView", "0");
        server.setInitValue("isShowBindPhoneView", "2");
        Activity game = SdkTestSupport.freshGame();
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        SIMGame.getInstance().init(game, result);
        SdkTestSupport.waitFor(result::done);
        assertNotNull(result.bundle);
        assertEquals("0", FTGameSDKConstant.isShowCertView);
        assertEquals("2", FTGameSDKConstant.isShowBindPhoneView);
        // The stub's base URL prefixes each expected URL, showing that init builds the agreement,
        // policy, user-window and pay URLs from the server it talked to.
        assertEquals(server.getBaseUrl() + "sdk/agreement", SDKConstant.userUrl);
        assertEquals(server.getBaseUrl() + "sdk/policy", SDKConstant.policyUrl);
        assertEquals(server.getBaseUrl() + "sdk/user", ApiUrl.FTSDK_WINDOWS_URL);
        assertEquals(server.getBaseUrl() + "sdk/pay", ApiUrl.FTSDK_PAY_URL);
    }

    @Test
    public void initWithTheServerDownFailsWith211() throws Exception {
        Activity game = SdkTestSupport.freshGame();
        // Pointing SIM_SDK_URL at port 1 on loopback makes the connection fail, and init reports
        // that through onFail with 211.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("SIM_SDK_URL", "http://127.0.0.1:1/");
        SdkTestSupport.Result result = new SdkTestSupport.Result();
        SIMGame.getInstance().init(game, result);
        SdkTestSupport.waitFor(result::done);
        assertEquals(Integer.valueOf(211), result.code);
    }

    @Test
    public void exitAsksFirstAndReportsTheAnswer() throws Exception {
        Activity game = SdkTestSupport.freshGame();
        SdkTestSupport.Result confirmed = new SdkTestSupport.Result();
        SIMGame.getInstance().exit(game, confirmed);
        Dialog ask = SdkTestSupport.latestDialog();
        assertTrue(ask.isShowing());
        // Nothing is reported while the dialog waits for the player.
        assertNull(confirmed.bundle);
        SdkTestSupport.view(ask, "sim_tips_dialog_confirm").performClick();
        assertNotNull(confirmed.bundle);
        assertTrue(!ask.isShowing());

        // A fresh Result for each exit call keeps the two answers apart; cancel arrives as onFail
        // with no bundle.
        SdkTestSupport.Result cancelled = new SdkTestSupport.Result();
        SIMGame.getInstance().exit(game, cancelled);
        SdkTestSupport.view(SdkTestSupport.latestDialog(), "sim_tips_dialog_cancel").performClick();
        assertNotNull(cancelled.code);
        assertNull(cancelled.bundle);
    }
}
