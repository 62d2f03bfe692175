/*
 * Two-button confirmation dialog whose views are created in onCreate, which the framework runs on
 * the first show(). Text set before that is kept in fields and applied in onCreate, and text set
 * afterwards goes straight to the buttons, so the setters work before or after show(). Both
 * buttons only forward to the ConfirmListener and never dismiss, so the listener decides when the
 * dialog closes.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 确认弹窗：按钮只通知ConfirmListener，由监听方关闭弹窗
 */
public class SDKConfirmDialog extends Dialog {

    private Context mContext;
    private String message;
    private String confirmText;
    private String cancelText;
    private ConfirmListener confirmListener;

    private TextView messageTv;
    private Button confirmBtn;
    private Button cancelBtn;

    public SDKConfirmDialog(Context context, String msg) {
        // Uses the sim_MyDialogStyle theme, looked up by name in the host app's package.
        this(context, LayoutUtil.getIdByName("sim_MyDialogStyle", "style", context), msg);
    }

    public SDKConfirmDialog(Context context, int themeResId, String msg) {
        super(context, themeResId);
        mContext = context;
        message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutUtil.inflate(mContext, "sim_tips_dialog");
        setContentView(view);
        messageTv = (TextView) view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_message", "id", mContext));
        confirmBtn = (Button) view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_confirm", "id", mContext));
        cancelBtn = (Button) view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_cancel", "id", mContext));

        messageTv.setText(message);
        // Null means no text was set before creation, so the label from the layout stays.
        if (confirmText != null) {
            confirmBtn.setText(confirmText);
        }
        if (cancelText != null) {
            cancelBtn.setText(cancelText);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the click does nothing and the dialog stays open.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            }
        });
    }

    public void setConfirmText(String text) {
        confirmText = text;
        // Before onCreate the button does not exist yet; the text stays in the field and onCreate
        // applies it.
        if (confirmBtn != null) {
            confirmBtn.setText(text);
        }
    }

    public void setCancelText(String text) {
        cancelText = text;
        if (cancelBtn != null) {
            cancelBtn.setText(text);
        }
    }

    /**
     * Clicks read the field when they happen, so the listener may be set before or after show().
     */
    public void setConfirmListenr(ConfirmListener listener) {
        confirmListener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
