package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginHomePresenter;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ZipString;

/**
 * 账号密码登录主界面，点击交给 LoginHomePresenter 处理
 */
public class LoginHomeView extends BaseView implements IBaseView<LoginHomePresenter> {

    /**
     * These fields must stay without initializers. Any initializer would run after BaseView's
     * constructor and overwrite what initView assigned here. Each one is looked up with
     * LayoutUtil.getIdByName using the same string as the field's name.
     */
    private View loginHomeView;
    private LinearLayout sim_login_home_account_layout;
    private EditText sim_login_home_uname, sim_login_home_pwd;
    private ImageView sim_login_home_eye, sim_login_home_account_list;
    private Button sim_login_home_loginBtn;
    private TextView sim_login_home_forgetPwd, sim_login_home_phoneLogin, sim_login_home_accountReg, sim_login_home_phoneReg;

    /**
     * This stays null until setPresenter is called, and any tap before then throws
     * NullPointerException.
     */
    private LoginHomePresenter presenter;

    public LoginHomeView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        loginHomeView = LayoutUtil.inflate(mContext, "sim_login_home");
        sim_login_home_account_layout = (LinearLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_account_layout", "id", mContext));
        sim_login_home_uname = (EditText) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_uname", "id", mContext));
        sim_login_home_account_list = (ImageView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_account_list", "id", mContext));
        sim_login_home_pwd = (EditText) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_pwd", "id", mContext));
        sim_login_home_eye = (ImageView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_eye", "id", mContext));
        sim_login_home_loginBtn = (Button) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_loginBtn", "id", mContext));
        sim_login_home_forgetPwd = (TextView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_forgetPwd", "id", mContext));
        sim_login_home_phoneLogin = (TextView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_phoneLogin", "id", mContext));
        sim_login_home_accountReg = (TextView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_accountReg", "id", mContext));
        sim_login_home_phoneReg = (TextView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_phoneReg", "id", mContext));

        UIHelper.setButtonColor(mContext, sim_login_home_loginBtn);
        UIHelper.setTextViewColor(mContext, sim_login_home_forgetPwd);

        // 记住的账号和密码填入输入框（密码框在布局里先隐藏、闭眼图标）
        String uname = LoginDataConfig.getAccountUname(mContext);
        // The form is prefilled only when an account name was saved; otherwise both inputs stay
        // empty.
        if (!TextUtils.isEmpty(uname)) {
            sim_login_home_uname.setText(uname);
            // This decodes the format SIMLoginHandle writes with json2ZipString.
            sim_login_home_pwd.setText(ZipString.zipString2Json(LoginDataConfig.getAccountPwd(mContext)));
        }
        return loginHomeView;
    }

    /**
     * setPresenter must be called before any of these views is tapped.
     */
    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views are matched by identity against the stored fields; only the seven views
                // given this listener can reach it.
                if (v == sim_login_home_eye) {
                    presenter.showPassword(sim_login_home_eye, sim_login_home_pwd);
                } else if (v == sim_login_home_account_list) {
                    // 已保存账号的下拉列表显示在账号输入行下方
                    presenter.showAccountList(sim_login_home_uname, sim_login_home_pwd, sim_login_home_account_layout);
                } else if (v == sim_login_home_loginBtn) {
                    // The presenter reads the current text of both inputs itself.
                    presenter.login(sim_login_home_uname, sim_login_home_pwd);
                } else if (v == sim_login_home_forgetPwd) {
                    presenter.forgetPwd();
                } else if (v == sim_login_home_phoneLogin) {
                    presenter.toLoginByPhone();
                } else if (v == sim_login_home_accountReg) {
                    presenter.fastRegister();
                } else if (v == sim_login_home_phoneReg) {
                    presenter.phoneRegister();
                }
            }
        };
        // The inputs and the account layout get no listener; only these seven views do.
        sim_login_home_eye.setOnClickListener(clickListener);
        sim_login_home_account_list.setOnClickListener(clickListener);
        sim_login_home_loginBtn.setOnClickListener(clickListener);
        sim_login_home_forgetPwd.setOnClickListener(clickListener);
        sim_login_home_phoneLogin.setOnClickListener(clickListener);
        sim_login_home_accountReg.setOnClickListener(clickListener);
        sim_login_home_phoneReg.setOnClickListener(clickListener);
    }

    @Override
    public void setPresenter(LoginHomePresenter presenter) {
        // This only stores the presenter and starts no request, unlike RegisterByAccountView.
        this.presenter = presenter;
    }
}
