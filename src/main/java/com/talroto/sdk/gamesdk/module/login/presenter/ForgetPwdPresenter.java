/*
 * Drives the forgot-password page. getVCode checks the phone number, requests an SMS code and, on
 * a 200 reply, starts a 60-second countdown on the wait-timer view. toSetPwd checks the phone, the
 * new password and the code, then sends findPasswordReauest. It hands the reply to
 * SIMLoginHandle.handleLoginData with a bean built from the phone and the new password, so a
 * successful reset also goes through the login handling and reaches the dialog's result listener.
 * showPassword toggles the field's masking using a flag kept between calls, and close returns to
 * the login home view instead of dismissing the dialog.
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
import com.talroto.sdk.gamesdk.module.login.interfaces.IForgetPwdPresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 忘记密码页面的功能
 */

public class ForgetPwdPresenter implements IForgetPwdPresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    /**
     * true means the next showPassword call reveals the text. Each call flips the flag.
     */
    private boolean isShowPwd = true;
    private CountDownTimer mycount;
    private HttpManager manager;

    public ForgetPwdPresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    /**
     * Same scheme as the bind page. The length is in seconds, and any earlier countdown is
     * cancelled first so two timers never write to the same view.
     */
    private void startTimer(long remainHatchLength, TextView tv_wait_timer) {
        try {
            if (mycount != null) {
                mycount.cancel();
                mycount = null;
            }
            mycount = new MyCount(remainHatchLength * 1000, 1000, tv_wait_timer);
            mycount.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        loginDialog.showLoginHomeView();
    }

    @Override
    public void toSetPwd(EditText et_phone, EditText et_pwd, EditText et_vcode) {
        // Declared final because the response callback reads them after this method returns.
        final String phonenum = et_phone.getText().toString();
        final String password = et_pwd.getText().toString();
        final String codeNum = et_vcode.getText().toString();
        if (phonenum.equals("") || "" == phonenum) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
            return;
        } else if (!AppUtils.isMobileNO(phonenum)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号码");
            return;
        }
        // The password is only checked for being non-empty. No length or format rule applies here.
        if (password.equals("") || "" == password) {
            ToastUtils.showToast(mContext, "请输入密码");
            return;
        }
        if (codeNum.equals("") || "" == codeNum) {
            ToastUtils.showToast(mContext, "请输入短信验证码");
            return;
        }

        manager.findPasswordReauest(phonenum, codeNum, password, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                ToastUtils.showToast(mContext, responseData.getMsg());
                // The bean carries the phone number as vname and the new password. It is passed
                // along with the reply so the login handling can record these credentials.
                UserInfoBean bean = new UserInfoBean();
                bean.setVname(phonenum);
                bean.setPwd(password);
                // Runs for every success reply whatever its code, but the dialog closes only on
                // 200.
                SIMLoginHandle.handleLoginData(mContext, responseData, bean, loginDialog.getYLResultListener());
                if (responseData.getCode() == 200){
                    loginDialog.dismiss();
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(mContext, message);
            }
        });
    }

    @Override
    public void getVCode(EditText et_phone, final TextView tv_wait_timer) {
        String phone = et_phone.getText().toString();
        if (phone.equals("") || "" == phone) {
            ToastUtils.showToast(mContext, "请输入您的手机号码");
            return;
        } else if (!AppUtils.isMobileNO(phone)) {
            ToastUtils.showToast(mContext, "请输入正确的手机号码");
            return;
        }
        manager.getVCodeReauest(phone, "3", new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    // On 200 the countdown starts before the toast. Any other code shows the
                    // server's message and leaves the button enabled.
                    startTimer(60, tv_wait_timer);
                    ToastUtils.showToast(mContext, "验证码已发送，请耐心等待！");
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

    @Override
    public void showPassword(ImageView iv_pwd_eye, EditText et_pwd) {
        // Traced from the starting value true: the first call shows plain text with the open-eye
        // icon and sets the flag false, and the second call masks the text again with the
        // closed-eye icon.
        if (isShowPwd) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_pwd_eye.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_pwd_eye.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", mContext));
        }
        isShowPwd = !isShowPwd;
    }

    /**
     * Disables the view when constructed, shows the whole seconds left on each tick, and restores
     * the label and enabled state on finish.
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
                mTextView.setText(millisUntilFinished / 1000 + "s");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
