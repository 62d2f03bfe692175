/*
 * Applies the sim_theme_color colour resource, looked up by name on every call, to SDK widgets.
 * Buttons get it as background with white text, and text views get it as text colour.
 */
package com.talroto.sdk.gamesdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 按SDK主题色设置控件颜色
 */
public class UIHelper {

    private static int themeColor(Context context) {
        return context.getResources().getColor(LayoutUtil.getIdByName("sim_theme_color", "color", context));
    }

    public static void setButtonColor(Context context, Button button) {
        button.setBackgroundColor(themeColor(context));
        button.setTextColor(Color.WHITE);
    }

    public static void setTextViewColor(Context context, TextView textView) {
        textView.setTextColor(themeColor(context));
    }
}
