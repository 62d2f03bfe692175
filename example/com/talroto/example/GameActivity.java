package com.talroto.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;

/**
 * The example game: it does the host's part and no more. It sets the two listeners, calls init, logs in
 * when init succeeds, and calls exit on back, and hands its activity results on. Each SDK callback is logged.
 */
public class GameActivity extends Activity {

    private static final String TAG = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SIMGame sdk = SIMGame.getInstance();
        sdk.setBackToGameLoginListener(logging("backToGameLogin"));
        sdk.setSwitchAccountListener(logging("switchAccount"));
        sdk.init(this, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                log("init onSuccess");
                sdk.login(GameActivity.this, logging("login"));
            }

            @Override
            public void onFail(int code, String msg) {
                log("init onFail " + code + " " + msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SIMGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SIMGame.getInstance().exit(this, logging("exit"));
    }

    private SDKResultListener logging(final String name) {
        return new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                log(name + " onSuccess " + bundle);
            }

            @Override
            public void onFail(int code, String msg) {
                log(name + " onFail " + code + " " + msg);
            }
        };
    }

    static void log(String line) {
        Log.i(TAG, line);
        System.out.println("[game] " + line);
    }
}
