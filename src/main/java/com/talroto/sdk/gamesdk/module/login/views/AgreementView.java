/*
 * The agreement URL is read once, while the view is built, so a later change to
 * SDKConstant.userUrl does not reload an open page.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 用户协议View：显示用户协议页面，点"同意"关闭所在的对话框
 */
public class AgreementView extends BaseView {

    private View view;
    private WebViewBase webView;
    private Button agreeBtn;
    private Dialog commonDialog;

    public AgreementView(Context context, Dialog commonDialog) {
        super(context);
        // This is assigned after super, which has already run initView and setOnClick. The click
        // handler reads it only when tapped, and by then it is set.
        this.commonDialog = commonDialog;
    }

    @Override
    public View initView() {
        view = LayoutUtil.inflate(mContext, "sim_agreement_view");
        webView = (WebViewBase) view.findViewById(LayoutUtil.getIdByName("sim_agreement_web", "id", mContext));
        agreeBtn = (Button) view.findViewById(LayoutUtil.getIdByName("sim_agreement_btn", "id", mContext));
        UIHelper.setButtonColor(mContext, agreeBtn);
        webView.loadUrl(SDKConstant.userUrl);
        return view;
    }

    @Override
    public void setOnClick() {
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }
}
