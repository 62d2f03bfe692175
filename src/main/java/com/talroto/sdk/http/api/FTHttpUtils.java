/*
 * Appends the logged-in user's uname and token, both URL-encoded, as query parameters. It joins
 * with & when the URL already has a ? and with ? otherwise, so a?x=1 becomes
 * a?x=1&uname=…&token=….
 */
package com.talroto.sdk.http.api;

import android.content.Context;

import com.talroto.sdk.msdk.model.login.LoginDataConfig;

import java.io.IOException;
import java.net.URLEncoder;

public class FTHttpUtils {

    /**
     * 在地址后加上当前登录用户的 uname 和 token。
     */
    public static String buildUinfoUrl(Context ctx, String url) throws IOException {
        return url + (url.contains("?") ? "&" : "?")
                + "uname=" + URLEncoder.encode(LoginDataConfig.getLoginUname(ctx), "UTF-8")
                + "&token=" + URLEncoder.encode(LoginDataConfig.getWkLoginToken(ctx), "UTF-8");
    }
}
