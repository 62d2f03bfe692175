/*
 * Runs the example game under Robolectric and drives it through login and exit. The run builds the
 * activity, waits for the first SDK dialog, presses back to open the exit dialog, then taps that
 * dialog's confirm button. waitForDialog polls Robolectric's record of the latest dialog and idles
 * the main looper between checks. title only supplies a readable name for the log.
 */
package com.talroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.LayoutUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The example game's run: start it, show the SDK's dialogs as they open, then leave through exit. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Passing null accepts whatever dialog opens first.
        Dialog login = waitForDialog(null);
        GameActivity.log("dialog opened: " + title(login));

        game.onBackPressed();
        // Passing the login dialog makes the wait skip it, so only a newer dialog is returned.
        Dialog exit = waitForDialog(login);
        GameActivity.log("dialog opened: " + title(exit));
        exit.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_confirm", "id", game)).performClick();
    }

    private static Dialog waitForDialog(Dialog previous) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Dialogs are compared by identity; the loop gives up after 15 seconds.
        while (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog() == previous) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no SDK dialog opened");
            }
            // Idling runs work queued on the main thread, so code waiting to open a dialog gets
            // its turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The login dialogs show a title; the confirm dialogs show their question. */
    private static String title(Dialog dialog) {
        // Ids are tried in order and the first one that is a TextView wins; otherwise the class's
        // simple name is used.
        for (String id : new String[]{"sim_login_title", "sim_tips_dialog_message"}) {
            View view = dialog.findViewById(LayoutUtil.getIdByName(id, "id", dialog.getContext()));
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
        }
        return dialog.getClass().getSimpleName();
    }
}
