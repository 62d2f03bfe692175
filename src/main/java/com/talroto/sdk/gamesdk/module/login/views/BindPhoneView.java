/*
 * Builds the phone-binding screen from the "sim_phone_binding" layout and forwards its clicks to a
 * BindPhonePresenter, which handles the code request and the binding itself. initView must run
 * before setOnClick, because the click wiring uses the widget fields it fills, and setPresenter
 * must be called before the first click. The tips checkbox state is kept in a field and written to
 * the common config only when the close button is pressed.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.BindPhonePresenter;
import com.talroto.sdk.gamesdk.utils.UIHelper;
import com.talroto.sdk.msdk.utils.LayoutUtil;

public class BindPhoneView extends BaseView implements IBaseView<BindPhonePresenter>{

    private EditText userName,code;
    private TextView getCode;
    private Button btn,close;
    private View view;
    private BindPhonePresenter bindPhonePresenter;
    private boolean isCheckBox;
    private CheckBox tips;

    public BindPhoneView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        view = LayoutUtil.inflate(mContext, "sim_phone_binding");
        userName = (EditText) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_userPhone", "id", mContext));
        code = (EditText) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_verificationCode", "id", mContext));
        getCode = (TextView) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_getVerificationCode", "id", mContext));
        btn = (Button) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_btn", "id", mContext));
        close = (Button) view.findViewById(LayoutUtil.getIdByName("sim_login_close_btn","id",mContext));
        tips = (CheckBox)view.findViewById(LayoutUtil.getIdByName("sim_bindphone_tips","id",mContext));
        UIHelper.setButtonColor(mContext,btn);
        UIHelper.setTextViewColor(mContext,getCode);

        // When the constant is "2" the close button is removed, so the screen can only be left
        // through the presenter's flow; any other value keeps it shown.
        if (FTGameSDKConstant.isShowBindPhoneView.equals("2")){
            close.setVisibility(View.GONE);
        }
        // Mirrors the checkbox into isCheckBox so the close handler can save the last choice
        // without reading the widget.
        tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckBox = isChecked;
            }
        });
        return view;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first tells the presenter, then stores the checkbox choice; leaving
                // through the bind button stores nothing.
                if(v==close){
                    bindPhonePresenter.close();
                    GameSDKCommonConfig.setBindChecked(mContext,isCheckBox);
                }
                // The label itself is passed along with the phone field, so the presenter receives
                // the view that triggered the request.
                if(v==getCode){
                    bindPhonePresenter.getVCode(userName,getCode);
                }
                if(v==btn){
                    bindPhonePresenter.toBindPhone(userName,code);
                }
            }
        };
        close.setOnClickListener(clickListener);
        userName.setOnClickListener(clickListener);
        code.setOnClickListener(clickListener);
        getCode.setOnClickListener(clickListener);
        btn.setOnClickListener(clickListener);
    }

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        bindPhonePresenter = presenter;
    }
}
