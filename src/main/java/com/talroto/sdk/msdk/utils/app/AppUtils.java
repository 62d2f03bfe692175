/*
 * Static helpers for dealing with other apps and the system: installing an APK, checking for or
 * starting a package, copying text to the clipboard with a toast, and testing a string against a
 * mainland mobile-number pattern. installApp chooses between a content URI from this SDK's
 * FileProvider and a plain file URI by API level, so on newer systems it depends on that provider
 * being declared with the matching authority.
 */
package com.talroto.sdk.msdk.utils.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.talroto.sdk.msdk.utils.FileProvider;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.io.File;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * 安装本地APK
     *
     * @param path APK文件路径
     */
    public static void installApp(Context context, String path) {
        File apk = new File(path);
        Intent intent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 (API 24) a file URI may not leave the app, so a content URI with the
            // authority "<package>.fileProvider" is used, and it has to match the provider's
            // declared authority.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            // Lets the installer read that URI for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
            intent.setAction(Intent.ACTION_VIEW);
        }
        // Needed because the given context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 是否安装了该包名的应用
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Only the exception matters here; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动应用，未安装时提示
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity; both cases show the
        // same toast.
        if (intent == null) {
            ToastUtils.showToast(context, "应用未安装，无法打开");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 复制文字到剪贴板并提示
     */
    public static void copyString2System(Context context, String text, String toastMsg) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showToast(context, toastMsg);
    }

    /**
     * 是否大陆手机号：1开头第二位3-9，共11位
     */
    public static boolean isMobileNO(String mobiles) {
        // Pattern.matches needs the whole string to match: 13812345678 passes, 12812345678 fails
        // on the second digit, and a 10-digit number fails on length; a null argument throws.
        return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }
}
