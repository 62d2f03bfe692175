/*
 * Chrome client for SDK web views that forwards load progress to an SdkWebCallback and answers the
 * page's file inputs through the system picker. onShowFileChooser keeps the page's callback and
 * starts a chooser from mContext, which must be an Activity. The hosting activity must then pass
 * its results to onActivityResult, which answers the page once and clears the callback.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SdkWebChromeClient extends WebChromeClient {

    /**
     * 网页选择文件的请求码
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10086;

    private Context mContext;
    private SdkWebCallback mCallback;
    /**
     * Pending answer for the page's file input; it is non-null only between onShowFileChooser and
     * the matching result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    public SdkWebChromeClient(Context context, SdkWebCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The callback may be null; progress is then only passed to the superclass.
        if (mCallback != null) {
            mCallback.loading(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // 上一次未答复的选择先以取消答复，WebView才会再次弹出选择
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "选择文件"),
                FILE_CHOOSER_REQUEST_CODE);
        // Returning true tells WebView that this client will answer filePathCallback.
        return true;
    }

    /**
     * 由Activity的onActivityResult转来，把选中的文件交给网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, and so is a result when no file request is
        // pending.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // A cancelled or empty pick answers null, which the page sees as no file chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        mFilePathCallback.onReceiveValue(result);
        // Clearing the callback means a repeated result cannot answer the page twice.
        mFilePathCallback = null;
    }
}
