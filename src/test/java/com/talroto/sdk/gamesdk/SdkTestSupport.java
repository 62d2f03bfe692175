package com.talroto.sdk.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.floatView.FloatWindowManager;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.stub.SimStubServer;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in server, a fresh SDK state, and waiting on the main looper. */
public final class SdkTestSupport {

    private static SimStubServer server;

    private SdkTestSupport() {
    }

    /** Starts the stand-in server once (on the port of the manifest's SIM_SDK_URL) and clears what it holds. */
    public static SimStubServer server() throws Exception {
        if (server == null) {
            String base = ApiUrl.getBaseUrl(RuntimeEnvironment.getApplication());
            server = SimStubServer.start(Uri.parse(base).getPort());
        }
        server.reset();
        return server;
    }

    /** Stops the stand-in, as a network that is down; the next server() starts it again. */
    public static void serverDown() {
        server.stop();
        server = null;
    }

    /** Static state outlives a test in the same JVM: put the SDK back as a fresh game process has it. */
    public static Activity freshGame() throws Exception {
        FTGameSDKConstant.isShowBindPhoneView = "1";
        FTGameSDKConstant.isShowFloatView = "1";
        FTGameSDKConstant.isShowCertView = "1";
        FTGameSDKConstant.isShowAutoLoginView = "1";
        FTGameSDKConstant.isShowPureUI = "0";
        FTGameSDKConstant.isPhoneBind = false;
        FTGameSDKConstant.isCertificate = false;
        FTGameSDKConstant.is_adult = false;
        setStatic(FloatWindowManager.class, "mInstance", null);
        setStatic(FloatWindowManager.class, "mFloatWindowView", null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (network answers arrive from another thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String idName) {
        Context ctx = RuntimeEnvironment.getApplication();
        T view = (T) dialog.findViewById(LayoutUtil.getIdByName(idName, "id", ctx));
        Assert.assertNotNull(idName, view);
        return view;
    }

    /** Records what a listener was told. */
    public static final class Result implements SDKResultListener {
        public Bundle bundle;
        public Integer code;
        public String msg;

        @Override
        public void onSuccess(Bundle b) {
            bundle = b;
        }

        @Override
        public void onFail(int c, String m) {
            code = c;
            msg = m;
        }

        public boolean done() {
            return bundle != null || code != null;
        }
    }
}
