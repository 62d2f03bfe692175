/*
 * Actions a phone-binding screen hands to its presenter, which reads the phone and code from the
 * given fields.
 */
package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.TextView;

public interface IBindPhonePresenter {

    void close();

    void toBindPhone(EditText et_phone, EditText et_vcode);

    void getVCode(EditText et_phone, TextView tv_timer);
}
