/*
 * Drives the phone-number login view of the login dialog. getVerificationCode checks the typed
 * number and asks the HTTP manager for an SMS code; only a reply with code 200 starts a 60-second
 * countdown, which disables the send button until it ends. login reads the number and code, sends
 * them through the manager, and hands the response and a UserInfoBean built from the number to
 * SIMLoginHandle. The dialog is dismissed only on code 200. The one piece of state kept between
 * calls is the current countdown, which each new start cancels and replaces.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.gamesdk.module.login.interfaces.ILoginByPhonePresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class LoginPhonePresenter implements ILoginByPhonePresenter {

    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;
    /**
     * Holds the one live countdown, so that two timers never write to the same button text at
     * once.
     */
    private CountDownTimer mycount;

    public LoginPhonePresenter(Context context, LoginDialog dialog, HttpManager httpManager) {
        this.mContext = context;
        this.loginDialog = dialog;
        this.manager = httpManager;
    }

    /**
     * Converts dp to pixels by the screen density and rounds to the nearest pixel: at density 1.5,
     * 3 dp gives 4.5, plus 0.5 is 5.0, cast to 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Takes seconds and turns them into milliseconds with a tick every second, so 60 becomes a
     * 60000 ms timer; any exception is printed and swallowed.
     */
    private void startTimer(long remainHatchLength, TextView textView) {
        try {
            if (mycount != null) {
                mycount.cancel();
                mycount = null;
            }

            mycount = new MyCount(remainHatchLength * 1000, 1000, textView);
            mycount.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The listener receives 205 with the cancel message before the dialog is dismissed, so the
        // caller learns that it closed without a login.
        loginDialog.getYLResultListener().onFail(205, "取消登录");
        loginDialog.dismiss();
    }

    @Override
    public void getVerificationCode(EditText etPhone, final TextView textView) {
        String phoneNum = etPhone.getText().toString();
        // Empty input only shows a toast; the format check and the request happen only for
        // non-empty text.
        if (phoneNum.equals("") || "" == phoneNum) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
        } else {
            if (!AppUtils.isMobileNO(phoneNum)){
                ToastUtils.showToast(mContext, "请输入正确的手机号码");
                return;
            }
            // The countdown starts only after a 200 reply, so a rejected request or a transport
            // failure leaves the button enabled for an immediate retry.
            manager.getVCodeReauest(phoneNum, "6", new FTHttpClient.OpenCallBack() {
                @Override
                public void onSuccess(ResponseData result) {
                    if (result.getCode() == 200){
                        startTimer(60,textView);
                        ToastUtils.showToast(mContext, "验证码已发送，请耐心等待！");
                    }else {
                        ToastUtils.showToast(mContext, result.getMsg());
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.showToast(mContext, msg);
                }
            });
        }
    }

    @Override
    public void login(final EditText etPhone, EditText etSmsCode) {
         final String phone = etPhone.getText().toString();
        String code = etSmsCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(mContext, "请输入您的手机验证码");
            return;
        } else {
            manager.loginByPhoneRequest(phone, code, new FTHttpClient.OpenCallBack() {
                @Override
                public void onSuccess(ResponseData result) {
                    // The bean carries the phone number as the account name and an empty password,
                    // because this flow collects no password; SIMLoginHandle receives it with the
                    // raw response and the dialog's listener.
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setVname(phone);
                    userInfoBean.setPwd("");
                    SIMLoginHandle.handleLoginData(mContext, result, userInfoBean, loginDialog.getYLResultListener());
                    // On any other code the dialog stays open with the fields intact.
                    if (result.getCode() == 200) {
                        loginDialog.dismiss();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.showToast(mContext, msg);
                }
            });
        }
    }

    @Override
    public void toLoginHome() {
        loginDialog.showLoginHomeView();
    }

    @Override
    public void toRegistByPhone() {
        loginDialog.showRegisterByPhoneView();
    }

    /** 
     * 定义一个倒计时的内部类
     */
    class MyCount extends CountDownTimer {
        TextView mTextView;
        public MyCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            mTextView = textView;
            // Disabling the button in the constructor locks it as soon as startTimer builds the
            // timer, before the first tick.
            mTextView.setEnabled(false);
        }
        //第一个参数是总时间，第二个参数是倒计时间隔，单位是毫秒
        @Override 
        public void onFinish() {//计时完毕时触发 
            // Restores the label and re-enables the button so that a new code can be requested.
            mTextView.setText("获取验证码");
            mTextView.setEnabled(true);
        }
        @Override 
        public void onTick(long millisUntilFinished){//计时过程显示 
            try{
                // Integer division truncates the remaining milliseconds: 59400 left shows "59s".
                mTextView.setText(millisUntilFinished /1000+"s"); 
            }catch(Exception e){
                e.printStackTrace();
            }
        } 
    }
}
