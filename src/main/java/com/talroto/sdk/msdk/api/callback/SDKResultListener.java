/*
 * Two-outcome result callback; PayWebDialog calls one of its methods at most once per dialog.
 */
package com.talroto.sdk.msdk.api.callback;

import android.os.Bundle;

/**
 * SDK结果回调
 */
public interface SDKResultListener {

    void onSuccess(Bundle bundle);

    void onFail(int code, String msg);
}
