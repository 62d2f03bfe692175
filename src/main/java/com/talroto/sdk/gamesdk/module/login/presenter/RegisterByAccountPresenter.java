/*
 * Drives the account-registration view of the login dialog. toRegister checks the username, the
 * password and the agreement box in that order and toasts the first failure; otherwise the HTTP
 * manager sends the credentials. The response and a UserInfoBean holding both values go to
 * SIMLoginHandle. On code 200 the dialog is dismissed, and the credentials are drawn into an image
 * that is saved to the gallery. getAccount fetches an account from the server and fills both
 * fields with it. The isShowPwd flag is shared by showPassword and getAccount and decides what the
 * next eye tap does.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.gamesdk.module.login.interfaces.IRegisterByAccountPresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterByAccountPresenter implements IRegisterByAccountPresenter {

    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;
    /**
     * True means the next showPassword call reveals the text; getAccount sets it false after it
     * reveals a fetched password.
     */
    private boolean isShowPwd = true;

    public RegisterByAccountPresenter(Context context, LoginDialog dialog, HttpManager httpManager) {
        this.mContext = context;
        this.loginDialog = dialog;
        this.manager = httpManager;
    }

    /**
     * Gives saveImg its dp-to-pixel rounding: at density 2.0, 390 dp gives 780.5, cast down to
     * 780.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void close() {
        // The listener receives 205 and the cancel message, telling it that no account was
        // produced, before the dialog goes away.
        loginDialog.getYLResultListener().onFail(205, "取消登录");
        loginDialog.dismiss();
    }

    @Override
    public void toLoginHome() {
        loginDialog.showLoginHomeView();
    }

    @Override
    public void toRegister(final EditText etUserName, final EditText etPwd, boolean isCheckBox) {
        final String username = etUserName.getText().toString();
        final String password = etPwd.getText().toString();

        // The checks run in order and only the first failure is shown; the request is sent only
        // when all three pass.
        if (username.equals("") || "" == username) {
            ToastUtils.showToast(mContext, "请输入您的账号");
        } else if (password.equals("") || "" == password) {
            ToastUtils.showToast(mContext, "请输入您的密码");
        } else if (!isCheckBox) {
            ToastUtils.showToast(mContext, "请阅读用户协议后勾选同意");
        } else {
            manager.regAccountReauest(username, password, new FTHttpClient.OpenCallBack() {
                @Override
                public void onSuccess(ResponseData result) {
                    // This bean keeps the typed password, so SIMLoginHandle receives both values
                    // with the response.
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setVname(username);
                    userInfoBean.setPwd(password);
                    SIMLoginHandle.handleLoginData(mContext, result, userInfoBean, loginDialog.getYLResultListener());
                    // Only code 200 dismisses the dialog and saves the image; other codes leave
                    // the form filled for another try.
                    if (result.getCode() == 200) {
                        loginDialog.dismiss();
                        saveImg(mContext, username, password);
                    }

                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.showToast(mContext, msg);
                }
            });
        }
    }

    @Override
    public void toRegByPhone() {
        loginDialog.showRegisterByPhoneView();
    }

    @Override
    public void showPassword(ImageView eyeImage, EditText etPwd) {
        // Switches between plain and masked text and swaps the eye icon to match, then inverts the
        // flag so that the next tap does the opposite.
        if (this.isShowPwd == true) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeImage.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeImage.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", mContext));
        }

        this.isShowPwd = !this.isShowPwd;
    }

    /**
     * Fills the form with an account returned by the server: the uinfo field of the response data
     * goes through decodeSpecial and is then parsed as JSON holding vname and pwd.
     */
    public void getAccount(final EditText etUserName, final EditText etPwd, final ImageView eyeImage) {
        manager.getAccount(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData result) {

                try {
                    JSONObject jsonObject = new JSONObject(result.getData());
                    SDKUtils sdkUtils = new SDKUtils(mContext);
                    String uinfo = jsonObject.getString("uinfo");
                    uinfo = sdkUtils.decodeSpecial(uinfo);
                    LogUtil.w("getAccount uinfo decoded");
                    JSONObject uinfoObject = new JSONObject(uinfo);
                    String username = uinfoObject.getString("vname");
                    String password = uinfoObject.getString("pwd");
                    etUserName.setText(username);
                    etPwd.setText(password);
                    //设置光标到最后
                    etUserName.setSelection(etUserName.getText().toString().length());
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeImage.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
                    // The fetched password is shown unmasked, so setting the flag to false makes
                    // the next eye tap mask it instead of applying plain text again.
                    isShowPwd = false;

                } catch (JSONException e) {
                    // A missing key or data that cannot be parsed is only printed; the fields keep
                    // whatever had been set before the failure.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(mContext, msg);
            }
        });

    }

    /**
     * 将账号和密码绘制成图片并保存到相册
     */
    private static void saveImg(Context mContext, String username, String password) {
        // The layout is inflated without a parent, so it has no size until it is measured and laid
        // out by hand below.
        View layout = View.inflate(mContext, LayoutUtil.getIdByName("sim_save_pwd_img", "layout", mContext), null);
        TextView accountTv = layout.findViewById(LayoutUtil.getIdByName("accountTv", "id", mContext));
        TextView pwdTv = layout.findViewById(LayoutUtil.getIdByName("pwdTv", "id", mContext));
        ImageView logoImg = layout.findViewById(LayoutUtil.getIdByName("sim_logo", "id", mContext));
        // The logo is hidden when the pure-UI flag equals "1"; otherwise it stays in the saved
        // image.
        if (FTGameSDKConstant.isShowPureUI == "1" || "1".equals(FTGameSDKConstant.isShowPureUI)) {
            logoImg.setVisibility(View.GONE);
        }
        accountTv.setText("游戏账号:" + username);
        pwdTv.setText("游戏密码:" + password);

        // The drawing cache is enabled first, and the view gets a fixed size from layout before
        // buildDrawingCache, so that getDrawingCache can return a bitmap of that size.
        layout.setDrawingCacheEnabled(true);
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Fixes the image at 390 by 320 dp, which is 780 by 640 pixels at density 2.0.
        layout.layout(0, 0, dip2px(mContext, 390), dip2px(mContext, 320));//根据宽高调整布局
        layout.buildDrawingCache();
        SDKUtils.saveImageToGallery(mContext, layout.getDrawingCache());
    }

}
