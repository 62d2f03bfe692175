/*
 * Actions a phone-login screen hands to its presenter, including moves to the account login and
 * phone registration screens.
 */
package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.TextView;

public interface ILoginByPhonePresenter {

    void close();

    void getVerificationCode(EditText etPhone, TextView textView);

    void login(EditText etPhone, EditText etSmsCode);

    void toLoginHome();

    void toRegistByPhone();
}
