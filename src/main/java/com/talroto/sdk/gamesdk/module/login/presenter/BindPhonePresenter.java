/*
 * Drives the bind-phone page of LoginDialog. getVCode checks the phone number, requests an SMS
 * code and, on a 200 reply, starts a 60-second countdown on the timer view. toBindPhone checks the
 * phone and the code and sends the bind request. A 200 bind reply dismisses the dialog and sets
 * the shared flag FTGameSDKConstant.isPhoneBind, which LoginHomePresenter reads after a login to
 * decide whether to show this page. Validation failures, server messages and network failures all
 * surface as toasts.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.interfaces.IBindPhonePresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 绑定手机页面的功能
 */


public class BindPhonePresenter implements IBindPhonePresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    /**
     * Holds at most one running countdown, because startTimer cancels the old one before replacing
     * it.
     */
    private CountDownTimer mycount;
    private HttpManager manager;

    public BindPhonePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    /**
     * The length is in seconds and is scaled to milliseconds with one-second ticks, so 60 becomes
     * a 60000 ms countdown that ticks about once per second.
     */
    private void startTimer(long remainHatchLength, TextView tv_timer) {
        try {
            if (mycount != null) {
                mycount.cancel();
                mycount = null;
            }
            mycount = new MyCount(remainHatchLength * 1000, 1000, tv_timer);
            mycount.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // This only dismisses the dialog, and no result is reported to the login listener.
        loginDialog.dismiss();
    }

    @Override
    public void toBindPhone(EditText et_phone, EditText et_vcode) {
        String phone = et_phone.getText().toString();
        String vcode = et_vcode.getText().toString();
        // An empty field is rejected first, then AppUtils.isMobileNO checks the number's format.
        // Each failure shows its own toast and sends nothing.
        if (phone.equals("") || "" == phone) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
            return;
        } else if (!AppUtils.isMobileNO(phone)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号码");
            return;
        }
        if (vcode.equals("") || "" == vcode) {
            ToastUtils.showToast(mContext, "请输入短信验证码");
            return;
        }
        manager.bindPhoneReauest(phone, vcode, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                // The server message is toasted for every reply. Only code 200 closes the dialog
                // and marks the phone as bound.
                ToastUtils.showToast(mContext, responseData.getMsg());
                if (responseData.getCode() == 200) {
                    loginDialog.dismiss();
                    FTGameSDKConstant.isPhoneBind = true;
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(mContext, message);
            }
        }, true);
    }

    @Override
    public void getVCode(EditText et_phone, final TextView tv_timer) {
        String phone = et_phone.getText().toString();
        if (phone.equals("") || "" == phone) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
            return;
        } else if (!AppUtils.isMobileNO(phone)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号码");
            return;
        }
        manager.getVCodeReauest(phone, "2", new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    ToastUtils.showToast(mContext, "验证码已发送，请耐心等待！");
                    // The countdown starts only on a 200 reply, so after a failed send the button
                    // stays enabled for a retry.
                    startTimer(60, tv_timer);
                } else {
                    ToastUtils.showToast(mContext, responseData.getMsg());
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(mContext, message);
            }
        });
    }

    /**
     * The constructor disables the view, so the code button cannot be tapped again until onFinish
     * restores its label and re-enables it.
     */
    class MyCount extends CountDownTimer {
        TextView mTextView;

        public MyCount(long millisInFuture, long countDownInterval, TextView view) {
            super(millisInFuture, countDownInterval);
            mTextView = view;
            mTextView.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mTextView.setText("获取验证码");
            mTextView.setEnabled(true);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Integer division truncates the time, so 59400 ms left shows "59s".
                mTextView.setText(millisUntilFinished / 1000 + "s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
