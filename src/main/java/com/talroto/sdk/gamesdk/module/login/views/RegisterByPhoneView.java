/*
 * Builds the phone-number registration screen from the sim_register_phone layout and sends its
 * taps to a RegisterByPhonePresenter. initView inflates the layout and looks up each widget by
 * resource name through LayoutUtil. It also colours the submit button and the get-code text with
 * the theme colour through UIHelper. setOnClick attaches one shared listener that tells the
 * widgets apart by reference and passes the widgets themselves to the presenter, which reads and
 * updates them. initView must run before setOnClick, because the listener and the
 * setOnClickListener calls use the fields that initView assigns.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByPhonePresenter;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 手机号注册界面，点击交给 RegisterByPhonePresenter 处理
 */
public class RegisterByPhoneView extends BaseView implements IBaseView<RegisterByPhonePresenter> {

    private View registerView;
    private EditText sim_reg_phone_phone, sim_reg_phone_code, sim_reg_phone_pwd;
    private TextView sim_reg_phone_getCode;
    private ImageView sim_reg_phone_eye;
    private CheckBox sim_reg_phone_agree;
    private TextView sim_reg_phone_agreement;//用户协议
    private Button sim_reg_phone_btn;
    private TextView sim_reg_phone_toLogin, sim_reg_phone_toAccountReg;

    private RegisterByPhonePresenter presenter;

    public RegisterByPhoneView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // Every id named below must exist in sim_register_phone, because findViewById returns null
        // for a missing id and setOnClick dereferences each clickable field.
        registerView = LayoutUtil.inflate(mContext, "sim_register_phone");
        sim_reg_phone_phone = (EditText) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_phone", "id", mContext));
        sim_reg_phone_code = (EditText) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_code", "id", mContext));
        sim_reg_phone_getCode = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_getCode", "id", mContext));
        sim_reg_phone_pwd = (EditText) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_pwd", "id", mContext));
        sim_reg_phone_eye = (ImageView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_eye", "id", mContext));
        sim_reg_phone_agree = (CheckBox) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_agree", "id", mContext));
        sim_reg_phone_agreement = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_agreement", "id", mContext));
        sim_reg_phone_btn = (Button) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_btn", "id", mContext));
        sim_reg_phone_toLogin = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_toLogin", "id", mContext));
        sim_reg_phone_toAccountReg = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_phone_toAccountReg", "id", mContext));

        UIHelper.setButtonColor(mContext, sim_reg_phone_btn);
        UIHelper.setTextViewColor(mContext, sim_reg_phone_getCode);
        return registerView;
    }

    /**
     * setPresenter must be called before any of these views is tapped.
     */
    @Override
    public void setOnClick() {
        // One listener serves all six clickable views. It matches v by identity against the
        // fields, so it only works after initView has assigned them.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sim_reg_phone_getCode) {
                    presenter.getVerificationCode(sim_reg_phone_phone, sim_reg_phone_getCode);
                } else if (v == sim_reg_phone_eye) {
                    presenter.showPassword(sim_reg_phone_eye, sim_reg_phone_pwd);
                } else if (v == sim_reg_phone_btn) {
                    // Only the checkbox's checked state at the moment of the tap reaches the
                    // presenter, not the CheckBox itself.
                    presenter.toRegister(sim_reg_phone_phone, sim_reg_phone_pwd, sim_reg_phone_code, sim_reg_phone_agree.isChecked());
                } else if (v == sim_reg_phone_toLogin) {
                    presenter.toLoginHome();
                } else if (v == sim_reg_phone_toAccountReg) {
                    presenter.toRegByAccount();
                } else if (v == sim_reg_phone_agreement) {
                    // The agreement link does not go through the presenter. Each tap creates a new
                    // SDKCommonDialog and calls showAgreemenView after show().
                    SDKCommonDialog dialog = new SDKCommonDialog(mContext);
                    dialog.show();
                    dialog.showAgreemenView();
                }
            }
        };
        // The EditTexts and the agree CheckBox are not registered, so only these six views reach
        // the presenter or the dialog.
        sim_reg_phone_getCode.setOnClickListener(clickListener);
        sim_reg_phone_eye.setOnClickListener(clickListener);
        sim_reg_phone_btn.setOnClickListener(clickListener);
        sim_reg_phone_toLogin.setOnClickListener(clickListener);
        sim_reg_phone_toAccountReg.setOnClickListener(clickListener);
        sim_reg_phone_agreement.setOnClickListener(clickListener);
    }

    @Override
    public void setPresenter(RegisterByPhonePresenter presenter) {
        this.presenter = presenter;
    }
}
