/*
 * LoginHomeView calls these from its single click listener. showAccountList receives the account
 * row layout so that the list of saved accounts can be placed beneath it.
 */
package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public interface ILoginHomePresenter {

    void phoneRegister();

    void toLoginByPhone();

    void fastRegister();

    void login(EditText et_uname, EditText et_pwd);

    void close();

    void personal();

    void kefuMessage();

    void forgetPwd();

    void showPassword(ImageView iv_pwd_eye, EditText et_pwd);

    void showAccountList(EditText et_uname, EditText et_pwd, LinearLayout ll_reference);
}
