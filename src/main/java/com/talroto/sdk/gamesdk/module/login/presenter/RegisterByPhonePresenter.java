/*
 * Drives the phone-registration view of the login dialog. The user first requests an SMS code for
 * a valid number; a reply with code 200 starts a 60-second countdown that locks the send button.
 * toRegister then checks the number's emptiness and format, the password, the SMS code and the
 * agreement box in that order, and toasts the first failure. Otherwise the HTTP manager sends the
 * registration, and the response and a bean with the number and password go to SIMLoginHandle; the
 * dialog is dismissed on code 200. Two pieces of state persist across calls: the current countdown
 * and the flag for the next eye tap.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.gamesdk.module.login.interfaces.IRegisterByPhonePresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class RegisterByPhonePresenter implements IRegisterByPhonePresenter {

    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;
    private boolean isShowPwd = true;
    /**
     * Only one countdown exists at a time, because startTimer cancels the old one before it
     * creates a new one.
     */
    private CountDownTimer mycount;

    public RegisterByPhonePresenter(Context context, LoginDialog dialog, HttpManager httpManager) {
        this.mContext = context;
        this.loginDialog = dialog;
        this.manager = httpManager;
    }

    @Override
    public void close() {
        // The result listener receives 205 with the cancel message before the dialog is dismissed.
        loginDialog.getYLResultListener().onFail(205, "取消登录");
        loginDialog.dismiss();
    }

    @Override
    public void getVerificationCode(EditText etPhone, final TextView textView) {
        String phoneNum = etPhone.getText().toString();
        // An empty number only shows a toast; the format check and the request run only for
        // non-empty input.
        if (phoneNum.equals("") || "" == phoneNum) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
        } else {
            if (!AppUtils.isMobileNO(phoneNum)){
                ToastUtils.showToast(mContext, "请输入正确的手机号码");
                return;
            }
            // The button is locked only after a 200 reply; any other reply or transport failure
            // just shows the message and leaves the button usable.
            manager.getVCodeReauest(phoneNum, "1", new FTHttpClient.OpenCallBack() {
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

    /**
     * 切换密码的显示与隐藏
     */
    @Override
    public void showPassword(ImageView eyeImage, EditText etPwd) {
        if (this.isShowPwd == true) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeImage.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeImage.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", mContext));
        }

        // The flag inverts after every tap, so taps alternate between revealing and masking the
        // password.
        this.isShowPwd = !this.isShowPwd;
        // Set after the transformation change so that the caret sits after the last character.
        CharSequence text = etPwd.getText();
        //设置光标到最后
        etPwd.setSelection(text.toString().length());
    }

    @Override
    public void toLoginHome() {
        loginDialog.showLoginHomeView();
    }

    @Override
    public void toRegByAccount() {
        loginDialog.showRegisterByAccountView();
    }

    @Override
    public void toRegister(EditText etPhone, EditText etPwd, EditText etSmsCode, boolean isCheckAgree) {
        final String phonenum = etPhone.getText().toString();
        final String password = etPwd.getText().toString();
        final String smsCode = etSmsCode.getText().toString();
        // The checks run in this order and only the first failure is toasted; nothing is sent
        // unless every check passes.
        if (phonenum.equals("") || "" == phonenum) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
        } else if (!AppUtils.isMobileNO(phonenum)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号码");
        } else if (password.equals("") || "" == password) {
            ToastUtils.showToast(mContext, "请输入密码");
        } else if (smsCode.equals("") || "" == smsCode) {
            ToastUtils.showToast(mContext, "请输入短信验证码");
        } else if (!isCheckAgree) {
            ToastUtils.showToast(mContext, "请阅读用户协议后勾选同意");
        } else {
            manager.phoneRegReauest(phonenum,smsCode, password, new FTHttpClient.OpenCallBack() {
                @Override
                public void onSuccess(ResponseData result) {
                    // The bean pairs the phone number, used as the account name, with the chosen
                    // password; SIMLoginHandle receives it together with the raw response and the
                    // dialog's listener.
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setPwd(password);
                    userInfoBean.setVname(phonenum);
                    SIMLoginHandle.handleLoginData(mContext, result, userInfoBean, loginDialog.getYLResultListener());
                    // On other codes the dialog stays open with the fields intact.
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

    /**
     * Multiplies the seconds by 1000 to get the duration, so 60 becomes 60000 ms with a tick every
     * 1000 ms; exceptions are printed and swallowed.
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

    /**
     * 定义一个倒计时的内部类
     */
    class MyCount extends CountDownTimer {
        TextView mTextView;
        public MyCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            mTextView = textView;
            // The button is disabled as soon as the timer is built, before start() is called.
            mTextView.setEnabled(false);
        }
        //第一个参数是总时间，第二个参数是倒计时间隔，单位是毫秒
        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown finishes, the label reverts and the button is re-enabled for
            // another request.
            mTextView.setText("获取验证码");
            mTextView.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            try{
                // Dividing the remaining milliseconds by 1000 truncates: 30999 shows "30s".
                mTextView.setText(millisUntilFinished /1000+"s");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


}
