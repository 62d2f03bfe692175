/*
 * Generic callback that gets a typed value on success and a message on failure.
 */
package com.talroto.sdk.msdk.model.download;

public interface ICallBack<T> {

    void onSuccess(T data);

    void onFailure(String msg);
}
