/*
 * Actions RegisterByAccountView hands to its presenter; toRegister gets the agreement checkbox
 * state read at tap time.
 */
package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.ImageView;

public interface IRegisterByAccountPresenter {

    void close();

    void toLoginHome();

    void toRegister(EditText etUserName, EditText etPwd, boolean isCheckBox);

    void toRegByPhone();

    void showPassword(ImageView eyeImage, EditText etPwd);
}
