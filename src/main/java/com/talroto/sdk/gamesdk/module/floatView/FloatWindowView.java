/*
 * A FrameLayout that wraps a single icon, opens a dialog when the icon is clicked and animates the
 * icon sideways for docking. The manager calls setLeftImageResource or setRightImageResource to
 * slide the icon partly past its edge after a delay, and calls setImageResource on touch to bring
 * it back. These share animatorSet, so a new call cancels a dock slide that has not finished. The
 * dialog is built on the first click and kept; activity results are forwarded to it.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.msdk.utils.LayoutUtil;

public final class FloatWindowView extends FrameLayout {
    private final ImageView mFloatIcon;
    /**
     * Looked up by resource name at runtime, not through a compiled R constant.
     */
    private final int mIconResId;
    private ObjectAnimator translateAnimation = null;
    private ObjectAnimator translateAnimationShow = null;
    /**
     * The current dock slide; each call replaces it, and the previous one is cancelled first if it
     * has started.
     */
    private AnimatorSet animatorSet;
    private AnimatorSet animatorSetShow;
    private Context mContext;
    /**
     * Created on the first click and reused, so later clicks show the same dialog instance.
     */
    private Dialog diaLog;

    public FloatWindowView(Context context) {
        this(context, null);
    }

    public FloatWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mIconResId = LayoutUtil.getIdByName("sim_float_button_icon", "drawable", context);
        mFloatIcon = new ImageView(context);
        if (FTGameSDKConstant.isShowPureUI != "1" && !"1".equals(FTGameSDKConstant.isShowPureUI)) {
            mFloatIcon.setImageResource(mIconResId);
        } else {
            mFloatIcon.setImageResource(mIconResId);
        }
        mFloatIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog is built once with the constructor's context, the activity passed in
                // by the manager.
                if (diaLog == null) {
                    diaLog = new FloatDiaLog2023(context);
                }
                diaLog.show();

            }
        });
        addView(mFloatIcon);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // instanceof is false while diaLog is still null, so results that arrive before the first
        // click are dropped.
        if (diaLog instanceof FloatDiaLog2023) {
            ((FloatDiaLog2023) diaLog).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The manager handles gestures only while the icon is visible.
     */
    public final boolean isSupportGesture() {
        if (mFloatIcon != null && mFloatIcon.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    public void setImageResource() {
        if (mFloatIcon == null) {
            return;
        }
        // Undoes the 0.8 dim set by the manager's hide message.
        setAlpha(1.0f);
        // A dock slide still waiting for its start delay would move the icon during the drag
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        // Bring the icon fully back into view
        translateAnimationShow = ObjectAnimator.ofFloat(mFloatIcon, "translationX", mFloatIcon.getTranslationX(), 0);
        animatorSetShow = new AnimatorSet();
        animatorSetShow.setTarget(mFloatIcon);
        animatorSetShow.playTogether(translateAnimationShow);
        // A 10 ms run with a 1 ms delay makes the return almost immediate.
        animatorSetShow.setDuration(10);
        animatorSetShow.setStartDelay(1);
        animatorSetShow.start();
    }

    public void setLeftImageResource() {
        if (mFloatIcon == null) {
            return;
        }
        // Moves left by two thirds of the icon width: a 90-pixel icon ends at -60. The slide
        // starts 3000 ms after the call and lasts 200 ms.
        translateAnimation = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0, 0 - (mFloatIcon.getMeasuredWidth() * 2 / 3));
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.setTarget(mFloatIcon);
        animatorSet.playTogether(translateAnimation);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(3000);
        animatorSet.start();
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        // The clickable icon receives the touches that land on it, so the listener is set on the
        // icon as well as on the frame.
        mFloatIcon.setOnTouchListener(onTouchListener);
    }

    public void setRightImageResource() {
        if (mFloatIcon == null) {
            return;
        }
        // The mirror of the left slide: a positive offset pushes the icon past the right edge.
        translateAnimation = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0, mFloatIcon.getMeasuredWidth() * 2 / 3);
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.setTarget(mFloatIcon);
        animatorSet.playTogether(translateAnimation);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(3000);
        animatorSet.start();
    }

    /**
     * Plays the given animator with the same timing as the dock slides, 200 ms after a 3000 ms
     * delay, replacing animatorSet.
     */
    public void showAnimator(ObjectAnimator translateAnimation) {
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.setTarget(mFloatIcon);
        animatorSet.playTogether(translateAnimation);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(3000);
        animatorSet.start();
    }
}
