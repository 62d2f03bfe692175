/*
 * Builds the phone-number login screen from the "sim_login_by_phone" layout and routes its clicks.
 * Login and code requests go to a LoginPhonePresenter, two layouts call the presenter's
 * toRegistByPhone and toLoginHome, and the user agreement and privacy policy open in a web dialog.
 * A saved account name is prefilled when it looks like a mobile number, and login is refused until
 * the agreement box is ticked. initView must run before setOnClick, and setPresenter before the
 * first click.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginPhonePresenter;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class LoginByPhoneView extends BaseView implements IBaseView<LoginPhonePresenter> {
    private View loginPhoneView;
    private EditText sim_login_user_phone;
    private EditText sim_login_verificationCode;
    private Button sim_login_byphone_loginBtn;
    private TextView sim_login_getVerificationCode;
    private LinearLayout sim_login_home_phoneReg;//手机号注册
    private LinearLayout sim_login_uname_layout;//账号登录
    private CheckBox sim_login_user_agree;
    private LoginPhonePresenter presenter;
    private TextView user;
    private TextView policy;
    /**
     * Holds the most recently opened agreement or policy dialog; each click on either link builds
     * a new one and replaces the reference.
     */
    private SDKCommonWebViewDialog commonWebViewDialog;

    public LoginByPhoneView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        loginPhoneView = LayoutUtil.inflate(mContext, "sim_login_by_phone");
        sim_login_user_phone = (EditText) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_user_phone", "id", mContext));
        sim_login_verificationCode = (EditText) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_verificationCode", "id", mContext));
        sim_login_byphone_loginBtn = (Button) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_byphone_loginBtn", "id", mContext));
        sim_login_getVerificationCode = (TextView) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_getVerificationCode", "id", mContext));
        sim_login_home_phoneReg = (LinearLayout) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_home_phoneReg", "id", mContext));
        sim_login_uname_layout = (LinearLayout) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_uname_layout", "id", mContext));

        // The stored account name is used only if it is non-empty and accepted by
        // AppUtils.isMobileNO, so a saved username that is not a phone number leaves the field
        // empty.
        String autoAccountUname = LoginDataConfig.getAccountUname(mContext);
        if (!TextUtils.isEmpty(autoAccountUname) && AppUtils.isMobileNO(autoAccountUname)) {
            sim_login_user_phone.setText("" + autoAccountUname);
        }

        // Agreement box read at login time; it has no listener, so only its checked state at the
        // moment of the click matters.
        sim_login_user_agree = (CheckBox) loginPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_user_agree","id",mContext));
        //点击查看用户协议，隐私政策的点击事件
        user = (TextView) loginPhoneView.findViewById(LayoutUtil.getIdByName("user","id",mContext));
        policy = (TextView) loginPhoneView.findViewById(LayoutUtil.getIdByName("policy","id",mContext));
        return loginPhoneView;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An else-if chain, so each click runs at most one branch; a view not listed here
                // does nothing.
                if (view == sim_login_home_phoneReg){
                    presenter.toRegistByPhone();
                }else if (view == sim_login_uname_layout){
                    presenter.toLoginHome();
                }else if (view == sim_login_byphone_loginBtn){
                    // Only the login button is gated on the agreement; requesting a code works
                    // while the box is unticked.
                    if (!sim_login_user_agree.isChecked()) {
                        ToastUtils.showToast(mContext, "请阅读用户协议后勾选同意");
                        return;
                    }
                    presenter.login(sim_login_user_phone,sim_login_verificationCode);
                }else if (view == sim_login_getVerificationCode){
                    presenter.getVerificationCode(sim_login_user_phone,sim_login_getVerificationCode);
                }else if (view == user){//用户协议
                    // The dialog title is the link's own text and the address comes from
                    // SDKConstant, so changing the label text changes the dialog title too.
                    commonWebViewDialog = new SDKCommonWebViewDialog(mContext, true, true, (String) user.getText());
                    commonWebViewDialog.setUrl(SDKConstant.userUrl);
                    commonWebViewDialog.show();
                }else if (view == policy){//隐私
                    commonWebViewDialog = new SDKCommonWebViewDialog(mContext, true, true, (String) policy.getText());
                    commonWebViewDialog.setUrl(SDKConstant.policyUrl);
                    commonWebViewDialog.show();
                }
            }
        };
        // Only these six views get the listener; the two input fields and the agreement box keep
        // their default click behaviour.
        sim_login_byphone_loginBtn.setOnClickListener(clickListener);
        sim_login_uname_layout.setOnClickListener(clickListener);
        sim_login_home_phoneReg.setOnClickListener(clickListener);
        sim_login_getVerificationCode.setOnClickListener(clickListener);
        user.setOnClickListener(clickListener);
        policy.setOnClickListener(clickListener);
    }

    @Override
    public void setPresenter(LoginPhonePresenter presenter) {
        this.presenter = presenter;
    }
}
