/*
 * Actions a forgot-password screen hands to its presenter; getVCode receives the view used for the
 * resend countdown.
 */
package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface IForgetPwdPresenter {

    void close();

    void toSetPwd(EditText et_phone, EditText et_pwd, EditText et_vcode);

    void getVCode(EditText et_phone, TextView tv_wait_timer);

    void showPassword(ImageView iv_pwd_eye, EditText et_pwd);
}
