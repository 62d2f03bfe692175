/*
 * Confirm-or-cancel dialog that shows the given message, or a built-in notice about minors when
 * the message is empty. Confirm closes it and calls onSuccess with an empty Bundle; cancel closes
 * it and calls onFail with -1. Touches outside the dialog do not close it. setCancelable also
 * shows or hides the cancel button, but only once onCreate has built the view.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;

public class TipsDialog extends Dialog {
	private SDKResultListener mCallback;
	private Context mContext;
	private TextView contentTv;
	private String message;
	private View confirmBtn;
	private View cancelBtn;

	public TipsDialog(Context context, int theme, SDKResultListener callback, String msg) {
		super(context, theme);
		mContext = context;
		mCallback = callback;
		message = msg;
	}

	public TipsDialog(Context context, SDKResultListener callback, String msg) {
		// The two-argument form looks up its style by name through LayoutUtil.
		this(context, LayoutUtil.getIdByName("sim_MyDialogStyle", "style", context), callback, msg);
		mContext = context;
		message = msg;
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutUtil.inflate(mContext, "sim_tips_dialog");
		setContentView(view);
		contentTv = (TextView) view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_message", "id", mContext));
		confirmBtn = view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_confirm", "id", mContext));
		cancelBtn = view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_cancel", "id", mContext));
		// A null or empty message falls back to the built-in notice text.
		if(!TextUtils.isEmpty(message)){
			contentTv.setText(message);
		}else{
			contentTv.setText("根据国家《未成年人游戏法》相关规定，当前时间段未成年人禁止游戏！！");
		}
		setCanceledOnTouchOutside(false);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a null callback neither button does anything, and the dialog stays open.
				if (mCallback != null) {
					dismiss();
					mCallback.onSuccess(new Bundle());
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					dismiss();
					mCallback.onFail(-1, "");
				}
			}
		});
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		Log.i("TipsDialog", "cancelbtn:"+(cancelBtn == null));
		// The buttons are looked up in onCreate. A call made before that changes only the
		// cancelable flag, and the button keeps its layout visibility.
		if(cancelBtn != null){
			if(flag){
				cancelBtn.setVisibility(View.VISIBLE);
			}else{
				cancelBtn.setVisibility(View.GONE);
			}
		}
	}
}
