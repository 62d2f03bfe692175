/*
 * Drives the main login page. The navigation methods simply switch LoginDialog to another view.
 * login checks the fields, sends loginReauest and passes the reply to
 * SIMLoginHandle.handleLoginData. On a 200 reply it then chooses between dismissing the dialog and
 * showing the bind-phone page, based on FTGameSDKConstant.isPhoneBind, isShowBindPhoneView and a
 * stored bind-check setting. showAccountList reads the saved accounts through AccountTools and
 * toggles a drop-down PopupWindow backed by AccountPopAdapter. initPopWindows builds that popup
 * once, later calls refresh it, and picking a row fills the username and password fields.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.gamesdk.module.login.adapter.AccountPopAdapter;
import com.talroto.sdk.gamesdk.module.login.interfaces.ILoginHomePresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.List;

/**
 * 登录主页面的功能
 */


public class LoginHomePresenter implements ILoginHomePresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    /**
     * Shared by the adapter and the item click listener. Because setList passes this same list to
     * the adapter, a row deleted in the adapter also disappears here and click positions stay
     * aligned.
     */
    private List<UserInfoBean> accountList;
    private AccountPopAdapter accountAdapter;
    private PopupWindow accountSelectPop;
    protected long clickTime = 0; // 防止按钮多次点击,记录上次点击的时间。
    private boolean isShowPwd = true;  //是否显示密码

    private HttpManager manager;

    public LoginHomePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    @Override
    public void phoneRegister() {
        loginDialog.showRegisterByPhoneView();
    }

    @Override
    public void toLoginByPhone() {
        loginDialog.showLoginByPhoneView();
    }

    @Override
    public void fastRegister() {
        loginDialog.showRegisterByAccountView();
    }

    @Override
    public void login(final EditText et_uname, final EditText et_pwd) {
        final String username = et_uname.getText().toString();
        final String password = et_pwd.getText().toString();
        // Empty username or password stops here with a toast, and no request is sent.
        if (username.equals("") || username == "") {
            ToastUtils.showToast(mContext, "请输入您的账号");
            return;
        }
        if (password.equals("") || password == "") {
            ToastUtils.showToast(mContext, "请输入您的密码");
            return;
        }

        manager.loginReauest(username, password, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                UserInfoBean bean = new UserInfoBean();
                bean.setVname(username);
                bean.setPwd(password);
                // Every success reply is handed to the login handler first. The branching below
                // only happens for code 200.
                SIMLoginHandle.handleLoginData(mContext, responseData, bean, loginDialog.getYLResultListener());

                if (responseData.getCode() == 200) {
                    // Traced: if the phone is already bound, the dialog is dismissed. Otherwise
                    // "0" dismisses; "1" shows the bind page unless getBindChecked returns true,
                    // in which case it dismisses; "2" shows the bind page and sets the dialog
                    // non-cancelable so back or an outside touch cannot close it. Any other value
                    // leaves the dialog as it is.
                    if (!FTGameSDKConstant.isPhoneBind) {
                        if (FTGameSDKConstant.isShowBindPhoneView.equals("0")) {
                            loginDialog.dismiss();
                        } else if (FTGameSDKConstant.isShowBindPhoneView.equals("1")) {
                            if (!GameSDKCommonConfig.getBindChecked(mContext)) {
                                loginDialog.showBindPhoneView();
                            } else {
                                loginDialog.dismiss();
                            }
                        } else if (FTGameSDKConstant.isShowBindPhoneView.equals("2")) {
                            loginDialog.showBindPhoneView();
                            loginDialog.setCancelable(false);
                        }
                    } else {
                        loginDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showToast(mContext, message);
            }
        }, true);
    }

    @Override
    public void close() {
        // The listener is told first, with code 205, before the dialog is dismissed.
        loginDialog.getYLResultListener().onFail(205, "取消登录");
        loginDialog.dismiss();
    }

    @Override
    public void personal() {
    }

    @Override
    public void kefuMessage() {
    }

    @Override
    public void forgetPwd() {
        loginDialog.showForgetPwdView();
    }

    @Override
    public void showPassword(final ImageView iv_pwd_eye, final EditText et_pwd) {
        // Same toggle as on the forgot-password page: true reveals the text with the open-eye
        // icon, false masks it with the closed-eye icon, and the flag then flips.
        if (isShowPwd) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_pwd_eye.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));

        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_pwd_eye.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", mContext));
        }
        isShowPwd = !isShowPwd;
        et_pwd.setSelection(et_pwd.getText().toString().length());//不同版本有些手机需要在执行完后，重新设置焦点，才能生效
    }


    @Override
    public void showAccountList(final EditText et_uname, final EditText et_pwd, final LinearLayout ll_reference) {
        // Taps within 500 ms of the previous one are dropped, so a double tap does not open and
        // then immediately close the popup.
        if (isQuickClick()) {
            return;
        }
        // The saved accounts are re-read on every open, so deletions and new logins show up.
        accountList = new AccountTools(mContext).getAccountsFromFile(mContext);
        // With no saved accounts, any open popup is closed and nothing new is shown.
        if (accountList == null || accountList.size() == 0) {
            if (accountSelectPop != null && accountSelectPop.isShowing()) {
                accountSelectPop.dismiss();
            }
            return;
        }
        // Later calls reuse the popup: they refresh the adapter with the fresh list, then show the
        // popup if hidden or hide it if showing.
        if (accountSelectPop != null) {
            accountAdapter.setList(accountList);
            accountAdapter.notifyDataSetChanged();
            if (!accountSelectPop.isShowing()) {
                accountSelectPop.showAsDropDown(ll_reference);
            } else {
                accountSelectPop.dismiss();
            }
        } else {
            // The first call builds the popup, which is not showing yet, so this path always ends
            // by displaying it.
            initPopWindows(et_uname, et_pwd, ll_reference);
            if (!accountSelectPop.isShowing()) {
                accountSelectPop.showAsDropDown(ll_reference);
            } else {
                accountSelectPop.dismiss();
            }
        }

    }

    private void initPopWindows(final EditText et_uname, final EditText et_pwd, final LinearLayout ll_reference) {
        // accountList is reassigned here and given to the new adapter, so the click listener and
        // the adapter hold the same list.
        accountList = new AccountTools(mContext).getAccountsFromFile(mContext);
        ListView lv = new ListView(mContext);
        lv.setCacheColorHint(Color.WHITE);
        lv.setFocusable(false);
        lv.setDivider(null);
        lv.setBackgroundResource(LayoutUtil.getIdByName("sim_bg_pop", "drawable", mContext));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (accountSelectPop != null) {
                    accountSelectPop.dismiss();
                }
                // position indexes accountList, the same list the adapter displays.
                et_uname.setText(accountList.get(position).getVname());
                et_pwd.setText(accountList.get(position).getPwd());
            }
        });
        // The width follows the reference layout's current width. getWidth is 0 if that layout has
        // not been measured yet. The last argument makes the popup focusable.
        accountSelectPop = new PopupWindow(lv, ll_reference.getWidth(), LayoutParams.WRAP_CONTENT, true);
        accountSelectPop.setFocusable(true);
        accountSelectPop.setOutsideTouchable(true);
        // A non-null background lets the popup handle outside touches and the back key, so
        // setOutsideTouchable can dismiss it on older platform versions.
        accountSelectPop.setBackgroundDrawable(new BitmapDrawable());
        accountAdapter = new AccountPopAdapter(mContext, accountList);
        lv.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * 防止按钮多次点击
     */
    protected synchronized boolean isQuickClick() {
        // clickTime is updated on every call, including rejected ones. With taps at 1000, 1300 and
        // 1700 ms, the first passes, the second is rejected (300 < 500), and the third is also
        // rejected (400 < 500). The very first call always passes because clickTime starts at 0.
        boolean flag = false;

        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - clickTime) < 500) {
            // 0.5 秒内的连续点击视为重复点击
            flag = true;
        }

        clickTime = curClickTime;
        return flag;
    }
}
