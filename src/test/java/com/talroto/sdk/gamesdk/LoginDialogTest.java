/*
 * Checks that login with no stored account opens a LoginDialog on its account screen, with the
 * title, user-name and password fields and the login button found by resource name; view() fails
 * the test if any id is missing.
 */
package com.talroto.sdk.gamesdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void loginWithNothingStoredOpensTheLoginScreen() throws Exception {
        Activity game = SdkTestSupport.freshGame();
        SIMGame.getInstance().login(game, new SdkTestSupport.Result());
        Dialog dialog = SdkTestSupport.latestDialog();
        assertEquals(LoginDialog.class, dialog.getClass());
        assertEquals("用户登录", ((TextView) SdkTestSupport.view(dialog, "sim_login_title")).getText().toString());
        // The results are discarded, so these lines only assert that the ids exist and never check
        // the view type.
        SdkTestSupport.<EditText>view(dialog, "sim_login_home_uname");
        SdkTestSupport.<EditText>view(dialog, "sim_login_home_pwd");
        SdkTestSupport.<Button>view(dialog, "sim_login_home_loginBtn");
    }
}
