/*
 * Downloads an APK through the system DownloadManager into the public Downloads directory and
 * starts the installer when the download succeeds. downloadAPK enqueues the request, stores its id
 * and the manager, and registers the completion receiver. The receiver ignores other downloads,
 * unregisters itself and calls checkStatus, which shows a toast on failure or calls installAPK.
 * installAPK finds the saved file through queryDownloadedApk. Every step after downloadAPK reads
 * the downloadId and downloadManager fields it set, so downloadAPK must run first.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.talroto.sdk.msdk.utils.FileProvider;

import java.io.File;

public class ApkDownloader {
    private Context mContext;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the receiver and both queries use it so that only this download
     * counts.
     */
    private long downloadId;

    // 下载完成后，检查状态
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this download's completion counts; after it the receiver is no longer needed
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            // The receiver is registered again on each downloadAPK call, so this instance handles
            // one completion per call.
            mContext.unregisterReceiver(this);
            checkStatus();
        }
    };

    public ApkDownloader(Context context) {
        this.mContext = context;
    }

    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // An empty cursor gives neither a toast nor an install; statuses other than failed or
        // successful do nothing.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    installAPK();
                    break;
            }
        }
        c.close();
    }

    /**
     * Example: "a/b/game.apk?v=2" is cut after ".apk" to "a/b/game.apk", then after the last slash
     * to "game.apk". The match is case-sensitive, so a name ending in ".APK" gets the timestamp
     * name.
     */
    public static String getApkNameFormUrl(String url) {
        String apkName;
        int length = ".apk".length();

        int index = url.lastIndexOf(".apk");
        if (index == -1) {
            //如果没有.apk结尾，则用当前时间命名
            apkName = System.currentTimeMillis() + ".apk";
        } else {
            String v = url.substring(0, index + length);
            // With no slash, lastIndexOf returns -1 and the whole prefix is kept.
            apkName = v.substring(v.lastIndexOf("/") + 1, v.length());
        }
        return apkName;
    }

    private void installAPK() {
        Uri apkUri;
        Intent installIntent = new Intent();
        // This is null when no successful download with this id is found.
        File dApk = queryDownloadedApk();
        // From Android N on, file URIs cannot be handed to another app, so a content URI is used
        // with a read grant. The authority is the package name plus ".fileProvider" and must match
        // the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", dApk);
            installIntent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(dApk);
            installIntent.setAction(Intent.ACTION_VIEW);
            // setFlags replaces any earlier flags; NEW_TASK allows startActivity from a Context
            // that is not an Activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        mContext.startActivity(installIntent);
    }

    public void downloadAPK(String url) {
        String name = getApkNameFormUrl(url);
        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Roaming is refused; mobile data or Wi-Fi are allowed.
        request.setAllowedOverRoaming(false);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("示例应用");
        request.setDescription("正在下载...");
        request.setVisibleInDownloadsUi(true);

        // 设置下载的路径 外部存储公共Download目录下
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);

        // The manager is fetched here, so checkStatus and queryDownloadedApk work only after this
        // call.
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);

        // The receiver hears every completion; onReceive filters them by downloadId.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public File queryDownloadedApk() {
        File targetApkFile = null;
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Filtering by the successful status makes a download that is unfinished or failed
            // give no row, and the method returns null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!uriString.isEmpty()) {
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return targetApkFile;
    }
}
