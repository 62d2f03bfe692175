/*
 * Builds the account registration screen and passes its taps to a RegisterByAccountPresenter. The
 * agreement link is handled here instead and opens an SDKCommonDialog with the agreement view.
 * setPresenter stores the presenter and at once asks it to fill a new account name and password
 * into the inputs. The presenter must therefore be ready to use those views when it is set.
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
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByAccountPresenter;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 账号注册界面，点击交给 RegisterByAccountPresenter 处理
 */
public class RegisterByAccountView extends BaseView implements IBaseView<RegisterByAccountPresenter> {

    private View registerView;
    /**
     * As in LoginHomeView, these fields get no initializers, since initView assigns them during
     * BaseView's constructor.
     */
    private EditText sim_reg_account_uname, sim_reg_account_pwd;
    private ImageView sim_reg_account_eye;
    private CheckBox sim_reg_account_agree;
    private TextView sim_reg_account_agreement;//用户协议
    private Button sim_reg_account_btn;
    private TextView sim_reg_account_toLogin, sim_reg_account_toPhoneReg;

    private RegisterByAccountPresenter presenter;

    public RegisterByAccountView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // Unlike the login screen, nothing is prefilled here; the inputs are filled later by
        // getAccount.
        registerView = LayoutUtil.inflate(mContext, "sim_register_account");
        sim_reg_account_uname = (EditText) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_uname", "id", mContext));
        sim_reg_account_pwd = (EditText) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_pwd", "id", mContext));
        sim_reg_account_eye = (ImageView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_eye", "id", mContext));
        sim_reg_account_agree = (CheckBox) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_agree", "id", mContext));
        sim_reg_account_agreement = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_agreement", "id", mContext));
        sim_reg_account_btn = (Button) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_btn", "id", mContext));
        sim_reg_account_toLogin = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_toLogin", "id", mContext));
        sim_reg_account_toPhoneReg = (TextView) registerView.findViewById(LayoutUtil.getIdByName("sim_reg_account_toPhoneReg", "id", mContext));

        UIHelper.setButtonColor(mContext, sim_reg_account_btn);
        return registerView;
    }

    /**
     * setPresenter must be called before any of these views is tapped.
     */
    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sim_reg_account_eye) {
                    presenter.showPassword(sim_reg_account_eye, sim_reg_account_pwd);
                } else if (v == sim_reg_account_btn) {
                    // The checkbox is read at tap time, and the presenter decides what an
                    // unchecked agreement means.
                    presenter.toRegister(sim_reg_account_uname, sim_reg_account_pwd, sim_reg_account_agree.isChecked());
                } else if (v == sim_reg_account_toLogin) {
                    presenter.toLoginHome();
                } else if (v == sim_reg_account_toPhoneReg) {
                    presenter.toRegByPhone();
                } else if (v == sim_reg_account_agreement) {
                    // Each tap creates a new dialog; it is shown before its content is switched to
                    // the agreement view.
                    SDKCommonDialog dialog = new SDKCommonDialog(mContext);
                    dialog.show();
                    dialog.showAgreemenView();
                }
            }
        };
        // The inputs and the checkbox get no listener; the checkbox is only read when the register
        // button is tapped.
        sim_reg_account_eye.setOnClickListener(clickListener);
        sim_reg_account_btn.setOnClickListener(clickListener);
        sim_reg_account_toLogin.setOnClickListener(clickListener);
        sim_reg_account_toPhoneReg.setOnClickListener(clickListener);
        sim_reg_account_agreement.setOnClickListener(clickListener);
    }

    @Override
    public void setPresenter(RegisterByAccountPresenter presenter) {
        // The presenter is stored before getAccount runs, so taps made while that request is
        // pending still reach it. A null presenter throws at the getAccount call.
        this.presenter = presenter;
        // 向服务器取一个新账号和密码填入输入框
        presenter.getAccount(sim_reg_account_uname, sim_reg_account_pwd, sim_reg_account_eye);
    }
}
