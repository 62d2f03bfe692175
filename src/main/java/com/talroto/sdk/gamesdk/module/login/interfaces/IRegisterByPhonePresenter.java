/*
 * Actions a phone registration screen hands to its presenter; toRegister receives phone, password
 * and SMS code fields plus the state of the agreement checkbox.
 */
package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface IRegisterByPhonePresenter {

    void close();

    void getVerificationCode(EditText etPhone, TextView textView);

    void showPassword(ImageView eyeImage, EditText etPwd);

    void toLoginHome();

    void toRegByAccount();

    void toRegister(EditText etPhone, EditText etPwd, EditText etSmsCode, boolean isCheckAgree);
}
