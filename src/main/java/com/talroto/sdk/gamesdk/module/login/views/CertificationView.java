/*
 * Shows the real-name verification form inside a caller-supplied dialog, checks the entered name
 * and ID number locally, and sends them to the server through HttpManager. A successful reply
 * marks the user as certified in FTGameSDKConstant and updates the adult flag from the returned
 * data. A rejected reply closes the form and shows a non-cancelable tips dialog whose confirmation
 * calls the registered back-to-login listener. Clicks on the submit button are throttled by
 * isQuickClick, and initView must run before setOnClick since the listeners use the fields it
 * fills.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talroto.sdk.gamesdk.api.SIMGameManager;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.login.TipsDialog;
import com.talroto.sdk.gamesdk.utils.IDCardUtil;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证View类
 *
 */
public class CertificationView extends BaseView{

    private EditText userName,userId;
    private Button btn,close;
    private View view;

    private HttpManager httpManager;
    /**
     * Dialog that hosts this view; it is dismissed by the close button and by any server reply,
     * but stays open on validation errors and transport failures.
     */
    private Dialog commonDialog;

    public CertificationView(Context context, Dialog commonDialog) {
        super(context);
        this.commonDialog = commonDialog;
        httpManager = new HttpManager(context);
    }

    //防重复点击
    protected long clickTime = 0;

    //实名认证接口
    private void toCert() {
        if (isQuickClick()) {
            return;
        }
        String name = userName.getText().toString();
        String idNumber = userId.getText().toString();

        // Checks run in order: name present, ID present, name at least two characters, then the
        // IDCardUtil format check; the first failure shows a toast and nothing is sent.
        if(!name.equals("") && name !=""){

            if(!idNumber.equals("") && idNumber!=""){

                if(name.length()<2){
                    ToastUtils.showToast(mContext,"姓名最少2个字");
                    return;
                }
                if(!IDCardUtil.validate_effective(idNumber)){
                    ToastUtils.showToast(mContext,"身份证号格式不正确");
                    return;
                }
                httpManager.certificateReauest(idNumber, name, new FTHttpClient.OpenCallBack() {
                    @Override
                    public void onSuccess(ResponseData responseData) {
                        commonDialog.dismiss();
                        // Only code 200 counts as certified; isCertificate is set before the data
                        // is parsed, so it stays true even if parsing fails.
                        if(responseData.getCode() == 200){

                            commonDialog.dismiss();
                            FTGameSDKConstant.isCertificate = true;

                            try {
                                JSONObject js = new JSONObject(responseData.getData());

                                // is_adult is updated only when the key is present and non-null,
                                // with 1 meaning adult; if the key is absent, the earlier value is
                                // kept. A minor while minors_login is false is only logged here,
                                // not blocked.
                                if(!js.isNull("is_adult")){
                                    FTGameSDKConstant.is_adult = js.getInt("is_adult") == 1;
                                }
                                LogUtil.i("is_adult:"+ FTGameSDKConstant.is_adult);
                                if(!FTGameSDKConstant.is_adult && !FTGameSDKConstant.minors_login){
                                    LogUtil.i("未成年人，且当前不允许未成年人登陆游戏！！");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            commonDialog.dismiss();

                            // Any other code shows the server message in a dialog the player
                            // cannot cancel; confirming it, if a back-to-login listener is
                            // registered, clears the login flags first and then hands the listener
                            // an empty Bundle.
                            TipsDialog dialog = new TipsDialog(mContext, new SDKResultListener() {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    if (SIMGameManager.backToGameLoginListener != null) {
                                        SDKConstant.isLoginYQSDK = false;
                                        LoginDataConfig.setIsLogin(mContext, false);
                                        SIMGameManager.backToGameLoginListener.onSuccess(new Bundle());
                                    }
                                }

                                @Override
                                public void onFail(int code, String msg) {

                                }
                            }, responseData.getMsg());
                            dialog.show();
                            dialog.setCancelable(false);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtils.showToast(mContext, msg);
                    }

                },true);
            }else{
                ToastUtils.showToast(mContext,"请输入您的身份证号");
            }
        }else{
            ToastUtils.showToast(mContext,"请输入您的名字");
        }
    }

    @Override
    public View initView() {
        view = LayoutUtil.inflate(mContext, "sim_certification_view");
        userName = view.findViewById(LayoutUtil.getIdByName("sim_cert_name", "id", mContext));
        userId = view.findViewById(LayoutUtil.getIdByName("sim_cert_userId", "id", mContext));
        btn = view.findViewById(LayoutUtil.getIdByName("sim_cert_completeBtn", "id", mContext));
        close = view.findViewById(LayoutUtil.getIdByName("sim_close_btn","id",mContext));
        UIHelper.setButtonColor(mContext,btn);
        if("2"==FTGameSDKConstant.isShowCertView || FTGameSDKConstant.isShowCertView.equals("2")){
            close.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns true if the previous call was under 500 ms ago. clickTime is updated even on a
     * rejected click, so with clicks at 0, 300 and 700 ms only the first passes, because each
     * later one is within 500 ms of the one before it.
     */
    protected synchronized boolean isQuickClick() {
        long now = System.currentTimeMillis();
        if (now - clickTime < 500) {
            clickTime = now;
            return true;
        }
        clickTime = now;
        return false;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == btn){
                    toCert();
                }
                if(v == close){
                    commonDialog.dismiss();
                }
            }
        };
        userName.setOnClickListener(clickListener);
        userId.setOnClickListener(clickListener);
        btn.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
    }
}
