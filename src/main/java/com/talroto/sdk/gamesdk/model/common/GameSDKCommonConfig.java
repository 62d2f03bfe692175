/*
 * Reads and writes one boolean, game_bind_checked, in the simgame_prefs store through the
 * SharePrefController helpers; it reads false until first written.
 */
package com.talroto.sdk.gamesdk.model.common;

import android.content.Context;

import com.talroto.sdk.msdk.utils.SharePrefController;

public class GameSDKCommonConfig extends SharePrefController {

    /**
     * 获取-选择按钮
     */
    public static boolean getBindChecked(Context context) {
        return getBooleanData("simgame_prefs", context,
                "game_bind_checked", false);
    }

    /**
     * 设置-选择按钮
     */
    public static void setBindChecked(Context context, boolean data) {
        putBooleanData("simgame_prefs", context, "game_bind_checked",
                data);
    }

}
