/*
 * Starts an APK download through ApkDownloader and reports the outcome to an ICallBack. Both init
 * and setCallback must be called before download, since mCallback is used even for an empty URL.
 * Success only means downloadAPK returned without throwing. The callback then gets the URL and the
 * file name taken from it.
 */
package com.talroto.sdk.msdk.model.download;

import android.content.Context;
import android.text.TextUtils;

import com.talroto.sdk.gamesdk.module.floatView.ApkDownloader;
import com.talroto.sdk.msdk.utils.LogUtil;

/**
 * 下载APK：交给系统DownloadManager，下载完成后安装
 */
public class DownloadModelImpl {

    private Context mContext;
    private ICallBack<DownloadFileBean> mCallback;

    public void init(Context context) {
        mContext = context;
    }

    public void setCallback(ICallBack<DownloadFileBean> callback) {
        mCallback = callback;
    }

    /**
     * 开始下载，加入下载队列后回调onSuccess
     */
    public void download(String url) {
        // Null and empty URLs both stop here without creating an ApkDownloader.
        if (TextUtils.isEmpty(url)) {
            mCallback.onFailure("下载地址为空");
            return;
        }
        try {
            new ApkDownloader(mContext).downloadAPK(url);
            DownloadFileBean bean = new DownloadFileBean();
            bean.setUrl(url);
            bean.setFileName(ApkDownloader.getApkNameFormUrl(url));
            mCallback.onSuccess(bean);
        } catch (Exception e) {
            LogUtil.e("下载失败：" + e);
            mCallback.onFailure("下载失败：" + e.getMessage());
        }
    }
}
