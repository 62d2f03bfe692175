/*
 * Sends a URL-encoded form POST on a new thread for each call and reports the result on the main
 * looper. doPost encodes the parameters and writes them with a fixed length. It reads the whole
 * body from the input stream, or from the error stream for status 400 and above. The body is then
 * parsed as JSON into a ResponseData, so an HTTP error whose body is valid JSON still reaches
 * onSuccess. Exceptions from the request become CODE_NET_ERROR and non-JSON bodies become
 * CODE_PARSE_ERROR, each posted to onFail with a user message.
 */
package com.talroto.sdk.http.api.client;

import android.os.Handler;
import android.os.Looper;

import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST：在后台线程请求，应答在主线程交给回调。
 */
public class FTHttpClient {
    /**
     * Ten seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final int CODE_NET_ERROR = -1;
    private static final int CODE_PARSE_ERROR = -2;

    public interface OpenCallBack {
        void onSuccess(ResponseData data);

        void onFail(int code, String msg);
    }

    public static void post(final String url, final Map<String, String> params, final OpenCallBack cb) {
        // The handler is bound to the main looper rather than the caller's thread, so post can be
        // called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = doPost(url, params);
                } catch (Exception e) {
                    LogUtil.e("请求失败 " + url + " : " + e);
                    postFail(mainHandler, cb, CODE_NET_ERROR, "网络异常，请稍后重试");
                    return;
                }
                final ResponseData data;
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject dataObj = json.optJSONObject("data");
                    // A missing code or msg becomes 0 or an empty string. optJSONObject returns
                    // null when data is missing or is not an object, such as an array, and that
                    // case becomes "{}".
                    data = new ResponseData(json.optInt("code"), json.optString("msg"),
                            dataObj != null ? dataObj.toString() : "{}");
                } catch (JSONException e) {
                    LogUtil.e("应答不是JSON " + url + " : " + body);
                    postFail(mainHandler, cb, CODE_PARSE_ERROR, "数据异常，请稍后重试");
                    return;
                }
                LogUtil.i("应答 " + url + " : " + body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(data);
                    }
                });
            }
        }).start();
    }

    private static void postFail(Handler handler, final OpenCallBack cb, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onFail(code, msg);
            }
        });
    }

    private static String doPost(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Null values are sent as empty strings, and the field order is the map's iteration order.
        // For example, {dev=a b} encodes as dev=a+b.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        byte[] out = form.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends a Content-Length of out.length, so exactly those bytes must
            // be written.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();

            // getErrorStream can return null, for example when the error body is empty. That case
            // is turned into an IOException and so into CODE_NET_ERROR.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
