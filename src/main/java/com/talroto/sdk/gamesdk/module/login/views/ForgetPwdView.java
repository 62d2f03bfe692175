/*
 * Builds the password-reset screen from the "sim_login_find_account" layout and sends its three
 * clickable widgets to a ForgetPwdPresenter: the code request, the password visibility toggle and
 * the reset submit. The view only finds widgets and routes clicks; checking input and calling the
 * server are left to the presenter. initView must run before setOnClick, and setPresenter before
 * the first click, or the handler works on null fields.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.ForgetPwdPresenter;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.msdk.utils.LayoutUtil;

public class ForgetPwdView extends BaseView implements IBaseView<ForgetPwdPresenter>{

    private View forgetPwdView;
    private EditText sim_login_find_pwd_userPhone, sim_login_find_pwd_verificationCode, sim_login_find_pwd_pwd;
    private TextView sim_login_find_pwd_getVerificationCode;
    private ImageView sim_login_find_pwd_eye;
    private Button sim_login_find_pwd_Btn;

    private ForgetPwdPresenter forgetPwdPresenter;

    public ForgetPwdView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        forgetPwdView = LayoutUtil.inflate(mContext, "sim_login_find_account");
        sim_login_find_pwd_userPhone = forgetPwdView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_userPhone", "id", mContext));
        sim_login_find_pwd_getVerificationCode = forgetPwdView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_getVerificationCode", "id", mContext));
        sim_login_find_pwd_verificationCode = forgetPwdView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_verificationCode", "id", mContext));
        sim_login_find_pwd_pwd = forgetPwdView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_pwd", "id", mContext));
        sim_login_find_pwd_eye = forgetPwdView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_eye", "id", mContext));
        sim_login_find_pwd_Btn = forgetPwdView.findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_Btn", "id", mContext));

        // Applies the shared color styling to the submit button and the code-request label.
        UIHelper.setButtonColor(mContext,sim_login_find_pwd_Btn);
        UIHelper.setTextViewColor(mContext,sim_login_find_pwd_getVerificationCode);
        return forgetPwdView;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are separate ifs rather than else-if, but a click comes from one
                // view, so at most one presenter call runs.
                if (v == sim_login_find_pwd_getVerificationCode){
                    forgetPwdPresenter.getVCode(sim_login_find_pwd_userPhone,sim_login_find_pwd_getVerificationCode);
                }
                if (v == sim_login_find_pwd_eye){
                    // The eye icon and the password field are passed together, letting the
                    // presenter act on both in one call.
                    forgetPwdPresenter.showPassword(sim_login_find_pwd_eye,sim_login_find_pwd_pwd);
                }
                if (v == sim_login_find_pwd_Btn){
                    // Arguments go as phone, new password, then verification code, which differs
                    // from the order the fields are looked up in initView; keep it matching the
                    // presenter's signature.
                    forgetPwdPresenter.toSetPwd(sim_login_find_pwd_userPhone,sim_login_find_pwd_pwd,sim_login_find_pwd_verificationCode);
                }
            }
        };
        sim_login_find_pwd_getVerificationCode.setOnClickListener(clickListener);
        sim_login_find_pwd_eye.setOnClickListener(clickListener);
        sim_login_find_pwd_Btn.setOnClickListener(clickListener);

    }

    @Override
    public void setPresenter(ForgetPwdPresenter presenter) {
        forgetPwdPresenter = presenter;
    }
}
