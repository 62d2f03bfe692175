/*
 * Holds shared state and helpers for a draggable floating button placed in an Activity's window
 * through WindowManager. initFloat builds the window layout parameters, attaches them to the
 * Activity's window token, and restores the last saved position from the Activity's preferences.
 * Subclasses track touch coordinates in the x/y fields and call updateViewPosition, which moves
 * the button and saves its position again. mContext must be an Activity, and getScreenSize should
 * run before initFloat, since the default y uses screenHeight.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import java.lang.reflect.Field;

/**
 * 基类负责实现悬浮按钮创建、windowManager更新、移动、回缩
 */

public class BaseFloatView {
	/**
	 * Static and created lazily from the first context passed in, so every instance shares one
	 * WindowManager.
	 */
	protected static WindowManager wManager;
	/**
	 * 按钮
	 */
	protected ImageView FloatView;
	protected Context mContext;

	/**
	 * 布局参数
	 */
	protected LayoutParams wmParams;

	/**
	 * 屏幕尺寸参数
	 */
	protected int screenWidth = 0;
	protected int screenHeight = 0;

	/**
	 * 记录按钮坐标
	 */
	protected float xInView;
	protected float yInView;

	protected float xInScreen;
	protected float yInScreen;
	protected float xDownInScreen;
	protected float yDownInScreen;
	/**
	 * 保存返回位置
	 */
	protected SharedPreferences locationPreferences;

	/**
	 * Description: 用于获取状态栏的高度。 * 使用的是JAVA的反射机制
	 */
	protected int statusBarHeight;

	protected static WindowManager getWindowManager(Context context) {
		if (wManager == null) {
			wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return wManager;
	}

	protected void getScreenSize() {
		this.screenWidth = BaseFloatView.getWindowManager(mContext).getDefaultDisplay().getWidth();
		this.screenHeight = BaseFloatView.getWindowManager(mContext).getDefaultDisplay().getHeight();
	}

	/**
	 * The result is cached after the first success. A value of 0 means unknown, so a failed lookup
	 * is retried on the next call.
	 */
	protected int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				// 反射加载类
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field fstatusbarHight = c.getField("status_bar_height");
				int x = fstatusbarHight.getInt(o);
				statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	protected void initFloat() {

		wmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_TOAST, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.RGBA_8888);
		
		// Overrides the TYPE_TOAST given to the constructor; an attached dialog type relies on the
		// parent window token set next.
		wmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		wmParams.token = ((Activity) mContext).getWindow().getDecorView().getWindowToken();
		// 以左上角为坐标原点
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		locationPreferences = ((Activity) mContext).getPreferences(Context.MODE_PRIVATE);
		xInScreen = locationPreferences.getFloat("x", 0);
		// With nothing saved, the button starts at the left edge halfway down: a 1920-pixel-high
		// screen gives y 960.
		yInScreen = locationPreferences.getFloat("y", screenHeight / 2);
		wmParams.x = (int) xInScreen;
		wmParams.y = (int) yInScreen;
	}

	/**
	 * 创建Float按钮
	 * 
	 */
	protected void initFloatView() {
		FloatView = new ImageView(mContext);
		if(FTGameSDKConstant.isShowPureUI == "1" || "1".equals(FTGameSDKConstant.isShowPureUI)){
			FloatView.setImageResource(LayoutUtil.getIdByName("sim_float_button_icon", "drawable", mContext));
		}else{
			FloatView.setImageResource(LayoutUtil.getIdByName("sim_float_button_icon", "drawable", mContext));
		}
	}
	
	
	protected boolean isRightFloat() {
		// Decides the docking side. On a 1080-wide screen, x 541 counts as right and 540 as left.
		return xInScreen > screenWidth / 2;
	}

	protected boolean isTouchClick(View v) {
		// A touch counts as a click when the pointer moved less than 12 pixels on both axes. For
		// example, down at (100, 200) and now at (110, 205) is a click.
		return (Math.abs(Math.abs(xDownInScreen) - Math.abs(xInScreen)) < 12)
				&& (Math.abs(Math.abs(yDownInScreen) - Math.abs(yInScreen)) < 12);
	}

	protected void updateViewPosition() {
		if (wManager != null && FloatView != null && wmParams != null) {
			// 按钮位置
			wmParams.x = (int) (xInScreen - xInView);
			wmParams.y = (int) (yInScreen - yInView);
			// 更新
			wManager.updateViewLayout(FloatView, wmParams);
			SharedPreferences.Editor editor = locationPreferences.edit();
			// The saved x snaps to 0 on the left half but keeps the truncated x on the right half;
			// y is always saved truncated to whole pixels.
			if (isRightFloat()) {
				editor.putFloat("x", (int) xInScreen);
			} else {
				editor.putFloat("x", 0);
			}
			editor.putFloat("y", (int) yInScreen);
			editor.commit();
		}
	}

}
