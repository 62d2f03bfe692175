/*
 * Dialog that shows either a certification view or an agreement view inside one FrameLayout,
 * swapping them through switchToTab. Its views are looked up by resource name in onCreate.
 * showAgreemenView and showCertificationView must therefore be called only after the dialog has
 * been shown; before that the title and child views are still null.
 */
package com.talroto.sdk.gamesdk.module.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.views.AgreementView;
import com.talroto.sdk.gamesdk.module.login.views.CertificationView;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 通用Dialog 用于实名认证、协议ui展示
 */
public class SDKCommonDialog extends Dialog {

    /**
     * Context from the caller, used to resolve resource ids by name and to build both child views.
     */
    private Context mContext;

    private FrameLayout content;//主布局

    private TextView sdkVersion;//版本号
    private TextView title;//标题
    private ImageView close;//取消按钮
    private CertificationView certificationView;
    private AgreementView agreementView;

    /**
     * 通用Dialog
     * @param context 上下文
     */
    public SDKCommonDialog(Context context) {
        super(context);
        mContext = context;
    }
    /**
     * 加载LoginView
     */
    private void initLoginView() {
        // Both child views are built up front and receive this dialog; the show methods only
        // choose which one is attached.
        certificationView = new CertificationView(mContext, this);
        agreementView = new AgreementView(mContext, this);
    }

    private void initView() {
        // The theme is set on the context before setContentView, so the inflated layout uses it.
        getContext().setTheme(LayoutUtil.getIdByName("sim_common_Mdialog",
                "style", mContext));
        setContentView(LayoutUtil.getIdByName("sim_login_dialog", "layout",
                mContext));

        content = (FrameLayout) findViewById(LayoutUtil.getIdByName("content",
                "id", mContext));
        sdkVersion = (TextView) findViewById(LayoutUtil.getIdByName("sdkVersion",
                "id", mContext));
        title = (TextView) findViewById(LayoutUtil.getIdByName("sim_login_title",
                "id", mContext));
        close = (ImageView) findViewById(LayoutUtil.getIdByName("sim_login_close",
                "id", mContext));

        // Default title. showAgreemenView overwrites it and showCertificationView does not restore
        // it, so the agreement title stays after switching back.
        title.setText("实名认证");


        // The close button is hidden in both modes.
        close.setVisibility(View.GONE);

        if(FTGameSDKConstant.isShowPureUI ==  "1" || "1".equals(FTGameSDKConstant.isShowPureUI)){
            sdkVersion.setVisibility(View.GONE);
        }
        sdkVersion.setVisibility(View.GONE);

        initLoginView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void showAgreemenView(){
        title.setText("用户协议");
        switchToTab(agreementView.getmView());
    }

    public void showCertificationView() {
        switchToTab(certificationView.getmView());
    }

    /**
     * 切换标签
     *
     * @param view 标签对应的view
     */
    public void switchToTab(View view) {
        // Calls made before onCreate has found the container are silently ignored.
        if (null != content && null != mContext) {
            // Clears the previous tab so that only one child view is shown at a time.
            content.removeAllViews();
            content.addView(view);
        }
    }
}
