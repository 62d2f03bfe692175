/*
 * Full-screen dialog that builds its whole view in the constructor. It inflates the
 * sim_common_webview_dialog layout by name, finds the title bar, title, close button and
 * WebViewBase by resource name, and applies the two visibility flags. setUrl then loads a page
 * into that WebView. The back key walks the WebView history before it closes the dialog.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.web.SdkWebveiwClient;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 通用网页弹窗：标题栏 + WebViewBase
 */
public class SDKCommonWebViewDialog extends Dialog {

    private Context mContext;
    private WebViewBase webView;

    /**
     * @param showTitle 是否显示标题栏
     * @param showClose 是否显示关闭按钮
     * @param title     标题
     */
    public SDKCommonWebViewDialog(Context context, boolean showTitle, boolean showClose, String title) {
        // The theme is found by name at run time; if no such style exists getIdentifier returns 0,
        // and Dialog then falls back to the context's default dialog theme.
        super(context, LayoutUtil.getIdByName("sim_common_Mdialog", "style", context));
        mContext = context;

        View view = LayoutUtil.inflate(mContext, "sim_common_webview_dialog");
        setContentView(view);
        // Runs after setContentView so the window fills the screen in both directions instead of
        // wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View titleBar = view.findViewById(LayoutUtil.getIdByName("sim_web_title_bar", "id", mContext));
        TextView titleTv = (TextView) view.findViewById(LayoutUtil.getIdByName("sim_web_title", "id", mContext));
        ImageView closeIv = (ImageView) view.findViewById(LayoutUtil.getIdByName("sim_web_close", "id", mContext));
        webView = (WebViewBase) view.findViewById(LayoutUtil.getIdByName("sim_web_content", "id", mContext));

        titleTv.setText(title);
        titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        closeIv.setVisibility(showClose ? View.VISIBLE : View.GONE);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 页面内的链接在本WebView中打开，电话、微信、QQ、邮件链接交给对应应用
        webView.setWebViewClient(new SdkWebveiwClient(mContext));
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }

    public WebViewBase getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages opened inside the WebView; only from the first page does
        // it close the dialog.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }
}
