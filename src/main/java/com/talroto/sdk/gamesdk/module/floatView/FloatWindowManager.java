/*
 * Shows one draggable floating button on top of an activity's window and docks it to the nearer
 * side edge. startFloatView takes the activity's WindowManager, fills the shared layout params and
 * attaches the view. A main-looper Handler runs a timed sequence: MSG_ADSORB_FLOAT_WINDOW slides
 * the icon partly off its edge and schedules MSG_HIDE_FLOAT_WINDOW, which dims it. A touch down
 * cancels that sequence and arms MSG_START_MOVE_WINDOW, after which moves drag the window. A
 * release snaps the window to an edge and restarts the sequence. Every method that touches the
 * window needs mWindowManager, which only startFloatView sets.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class FloatWindowManager implements View.OnTouchListener,
        Handler.Callback {
    private static final String TAG = FloatWindowManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static FloatWindowManager mInstance;
    private WindowManager mWindowManager;
    /**
     * The view that touch handling and handler messages act on; addWindowView replaces it.
     */
    private FloatWindowView mWindowView;
    /**
     * Static, so the same view survives between startFloatView calls; it is what
     * onDestroyFloatView removes and what receives activity results.
     */
    private static FloatWindowView mFloatWindowView;
    /**
     * Pixel distance under which a release counts as a tap rather than a drag.
     */
    private static final int MAX_OFFSET = 5;
    /**
     * Window position captured at ACTION_DOWN and compared with the position after the release
     * snap.
     */
    private Point mOldPoint = new Point();
    /**
     * Set true after a real drag and false once the dock or dim timer fires.
     */
    private volatile boolean isActivated = true;
    private volatile boolean isAddedWindow = false;
    /**
     * Becomes true only when MSG_START_MOVE_WINDOW fires, 100 ms after a touch down; until then
     * ACTION_MOVE is ignored, so a quick tap never shifts the window.
     */
    private volatile boolean isCanMove = false;
    private static final int MAX_START_MOVE_TIMEOUT = 100;
    private static final int MAX_ADSORB_EDGE_TIMEOUT = 5000;
    private static final int MAX_SHOW_TIMEOUT = 3000;
    /**
     * Guards the addView/removeView calls together with the isAddedWindow flag.
     */
    private byte[] mLock = new byte[0];
    private int mScreenHeight = 0;

    /**
     * One params object is reused for the add and every updateViewLayout; with LEFT|TOP gravity, x
     * and y are the window's top-left corner in pixels.
     */
    private final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

    /**
     * Bound to the main looper, so handleMessage always runs its view calls on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private static final int MSG_HIDE_FLOAT_WINDOW = 0;
    private static final int MSG_ADSORB_FLOAT_WINDOW = 1;
    private static final int MSG_START_MOVE_WINDOW = 2;

    public static FloatWindowManager getInstance() {
        if (mInstance == null) {
            mInstance = new FloatWindowManager();
        }
        return mInstance;
    }

    public void addWindowView(FloatWindowView view) {
        Log.d(TAG, "addWindowView ---->");
        addWindowView(view, MAX_ADSORB_EDGE_TIMEOUT);
    }

    /**
     * Needs mWindowManager and mLayoutParams to be set up first, as startFloatView does. It
     * schedules the dock slide after the timeout, 5000 ms by default.
     */
    public void addWindowView(FloatWindowView view, long timeout) {
        Log.d(TAG, "addWindowView ---->");
        synchronized (mLock) {
            mWindowView = view;
            mWindowView.setOnTouchListener(this);
            mWindowManager.addView(mWindowView, mLayoutParams);
            isAddedWindow = true;
        }
        Message message = mHandler.obtainMessage(MSG_ADSORB_FLOAT_WINDOW);
        mHandler.sendMessageDelayed(message, timeout);
    }

    /**
     * MSG_START_MOVE_WINDOW is left pending.
     */
    public void clearAllMessage() {
        mHandler.removeMessages(MSG_ADSORB_FLOAT_WINDOW);
        mHandler.removeMessages(MSG_HIDE_FLOAT_WINDOW);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_FLOAT_WINDOW: {
                // Dims to 80% opacity; setImageResource restores full opacity on the next touch
                // down.
                mWindowView.setAlpha(0.8f);
                isActivated = false;
                break;
            }
            case MSG_ADSORB_FLOAT_WINDOW:
                isActivated = false;
                // Slide the icon half off the edge it is docked to
                if (mLayoutParams.x > 0) {
                    mWindowView.setRightImageResource();
                } else {
                    mWindowView.setLeftImageResource();
                }
                // Drops any earlier pending timers so that only one dim is scheduled.
                mHandler.removeMessages(MSG_ADSORB_FLOAT_WINDOW);
                mHandler.removeMessages(MSG_HIDE_FLOAT_WINDOW);
                Message message = mHandler.obtainMessage(MSG_HIDE_FLOAT_WINDOW);
                mHandler.sendMessageDelayed(message, MAX_SHOW_TIMEOUT);
                break;

            case MSG_START_MOVE_WINDOW:
                isCanMove = true;
                break;
        }
        return true;
    }

    /**
     * Reads the display through mWindowManager, so it must be set first. The start point is the
     * left edge, a quarter of the way down: a 1920-pixel-high screen gives y = 480.
     */
    public void initWindowManagerValues() {
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;

        mLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity underneath.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.x = 0;
        mLayoutParams.y = mScreenHeight / 4;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public final boolean isActivated() {
        return isActivated;
    }

    public boolean isAddedWindow() {
        return isAddedWindow;
    }

    public void onDestroyFloatView() {
        clearAllMessage();
        Log.d(TAG, "closeFloatWindow ---->");
        // Removes only the static view, and only while the attached flag is set.
        if (isAddedWindow() && mFloatWindowView != null) {
            removeWindowView(mFloatWindowView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the icon is not visible, returning false leaves the event unhandled here.
        if (!mWindowView.isSupportGesture()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Cancels the dock and dim timers so that the icon stays out while it is held,
                // then arms the 100 ms hold before dragging is allowed.
                mHandler.removeMessages(MSG_ADSORB_FLOAT_WINDOW);
                mHandler.removeMessages(MSG_HIDE_FLOAT_WINDOW);
                mHandler.removeMessages(MSG_START_MOVE_WINDOW);
                mHandler.sendEmptyMessageDelayed(MSG_START_MOVE_WINDOW,
                        MAX_START_MOVE_TIMEOUT);
                mOldPoint.x = mLayoutParams.x;
                mOldPoint.y = mLayoutParams.y;
                // Restores full opacity and slides the icon back in from its docked offset.
                mWindowView.setImageResource();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isCanMove) {
                    break;
                }
                // Centers the window under the finger: rawX 500 with a 120-pixel-wide view gives x
                // = 440.
                int px = v.getMeasuredWidth() / 2;
                int py = v.getMeasuredHeight() / 2;
                mLayoutParams.x = (int) event.getRawX() - px;
                mLayoutParams.y = (int) event.getRawY() - py;
                mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mHandler.removeMessages(MSG_START_MOVE_WINDOW);
                isCanMove = false;
                int totalWidth = 0;
                int totalHeight = 0;
                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                totalWidth = outMetrics.widthPixels;
                // Snap to the nearer screen edge
                int viewWidth = v.getMeasuredWidth();
                // Compares the view's center with the screen middle. On a 1080-wide screen with a
                // 120-wide view, x = 400 gives 460 <= 540 and snaps left; x = 600 gives 660 and
                // snaps right.
                if ((mLayoutParams.x + viewWidth / 2) <= (totalWidth / 2)) {
                    mLayoutParams.x = 0;
                } else {
                    totalHeight = outMetrics.heightPixels;
                    // Uses the larger of the two screen dimensions, so x lies at or past the right
                    // edge in either orientation.
                    mLayoutParams.x = Math.max(totalWidth, totalHeight);
                }
                mWindowManager.updateViewLayout(mWindowView, mLayoutParams);
                // Restarts the 5-second countdown to the dock slide.
                Message message = mHandler.obtainMessage(MSG_ADSORB_FLOAT_WINDOW);
                mHandler.sendMessageDelayed(message, MAX_ADSORB_EDGE_TIMEOUT);
                // A real drag consumes the event so that it is not taken as a click
                boolean isChangedPosition = Math.abs(mOldPoint.x - mLayoutParams.x) >= MAX_OFFSET || Math.abs(mOldPoint.y - mLayoutParams.y) >= MAX_OFFSET;
                if (isChangedPosition) {
                    isActivated = true;
                    return true;
                }

                // Returning false lets the icon's click listener open the dialog.
                return false;
            }
        }
        return false;
    }

    public void removeWindowView(View windowView) {
        synchronized (mLock) {
            mWindowManager.removeView(windowView);
            // Clearing the flag lets a later startFloatView attach a view again.
            isAddedWindow = false;
        }
    }

    /**
     * Hands an activity result to the user centre that the float button opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFloatWindowView != null) {
            mFloatWindowView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void startFloatView(Activity activity) {
        // Repeated calls while attached do nothing. The view is reused while the same activity
        // starts it again; another activity gets a view of its own.
        if (isAddedWindow()) {
            return;
        }
        // Must come before initWindowManagerValues, which reads the display through this manager.
        mWindowManager = activity.getWindowManager();
        initWindowManagerValues();
        if (mFloatWindowView == null || mFloatWindowView.getContext() != activity) {
            mFloatWindowView = new FloatWindowView(activity);
        }
        addWindowView(mFloatWindowView);
    }
}
