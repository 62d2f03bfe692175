/*
 * Data holder filled by DownloadModelImpl with the download URL and the file name derived from it,
 * then passed to its callback.
 */
package com.talroto.sdk.msdk.model.download;

/**
 * 下载任务信息
 */
public class DownloadFileBean {

    private String url;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
