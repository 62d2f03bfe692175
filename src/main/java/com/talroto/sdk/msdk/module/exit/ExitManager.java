/*
 * Lazily created singleton that asks the player to confirm leaving the game and reports the choice
 * through an SDKResultListener. Confirm calls onSuccess with an empty Bundle, and cancel calls
 * onFail with code -1.
 */
package com.talroto.sdk.msdk.module.exit;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;

/**
 * 退出游戏
 */
public class ExitManager {

    private static ExitManager instance;

    private ExitManager() {
    }

    public static ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    /**
     * 弹出退出确认框：确定 -> onSuccess，取消 -> onFail
     */
    public void showExitDialog(Context context, final SDKResultListener listener) {
        final SDKConfirmDialog dialog = new SDKConfirmDialog(context, "确定退出游戏吗？");
        dialog.setConfirmText("确定");
        dialog.setCancelText("取消");
        dialog.setConfirmListenr(new SDKConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // SDKConfirmDialog's buttons only notify this listener, so each branch has to
                // dismiss the dialog itself before it reports to the game; otherwise the dialog
                // would stay on screen.
                dialog.dismiss();
                listener.onSuccess(new Bundle());
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                listener.onFail(-1, "取消退出");
            }
        });
        dialog.show();
    }
}
