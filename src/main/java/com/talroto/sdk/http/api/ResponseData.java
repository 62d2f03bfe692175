/*
 * Immutable value that FTHttpClient builds from each parsed reply. A code other than 200 still
 * arrives through onSuccess, so callers such as PayWebDialog check getCode themselves.
 */
package com.talroto.sdk.http.api;

/**
 * 服务器应答 {code, msg, data}，data 为 JSON 文本（没有时为 "{}"）。
 */
public class ResponseData {
    private int code;
    private String msg;
    private String data;

    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
