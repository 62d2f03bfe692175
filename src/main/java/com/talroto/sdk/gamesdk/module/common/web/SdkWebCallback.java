/*
 * Receives page-load events from the SDK's web clients; SdkWebChromeClient forwards progress to
 * loading.
 */
package com.talroto.sdk.gamesdk.module.common.web;

/**
 * 网页加载状态回调
 */
public interface SdkWebCallback {

    void loadStart(String url);

    /**
     * @param percent 加载进度 0-100
     */
    void loading(int percent);

    void loadFinish();

    void loadError(String msg);
}
