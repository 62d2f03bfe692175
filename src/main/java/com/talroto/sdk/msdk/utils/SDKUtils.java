/*
 * Device, display and media helpers. getDev returns a device id: ANDROID_ID when the system has
 * one, otherwise a random UUID stored in the simsdk_device preferences so later calls return the
 * same value. decodeSpecial turns Base64 into UTF-8 text, isScreenOrientationPortrait reads the
 * current configuration, and saveImageToGallery writes a PNG through MediaStore and shows a toast
 * on success.
 */
package com.talroto.sdk.msdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SDKUtils {

    private static final String PREF_NAME = "simsdk_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private Context mContext;

    public SDKUtils(Context context) {
        mContext = context;
    }

    /**
     * 设备id：ANDROID_ID；取不到时用一个生成后保存的UUID
     */
    public String getDev() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only when Settings returns null or an empty string does the stored UUID take over.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uuid = SharePrefController.getStringData(PREF_NAME, mContext, KEY_DEVICE_UUID, "");
        // The UUID is generated and saved once, so it stays the same until the app's data is
        // cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharePrefController.putStringData(PREF_NAME, mContext, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * 解码服务端的uinfo字段：Base64 -> UTF-8文本
     */
    public String decodeSpecial(String s) {
        // Base64.DEFAULT accepts line breaks in the input; malformed Base64 makes decode throw
        // IllegalArgumentException, which this method passes on to the caller.
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * 当前是否竖屏
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        // A square or undefined orientation counts as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 把图片以PNG存入系统相册
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each save its own name, e.g.
        // sim_account_1700000000000.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "sim_account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android 10 (API 29); on older versions the image goes to
        // MediaStore's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the image collection cannot take the row; the method then
            // logs and returns without a toast.
            if (uri == null) {
                LogUtil.e("保存图片失败：相册不可用");
                return;
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                // The quality value 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            ToastUtils.showToast(context, "账号密码已截图保存到相册");
        } catch (Exception e) {
            LogUtil.e("保存图片失败：" + e);
        }
    }
}
