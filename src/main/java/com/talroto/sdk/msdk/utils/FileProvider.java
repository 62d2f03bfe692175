/*
 * Read-only ContentProvider that encodes a file's absolute path as the single path segment of a
 * content URI and decodes it back in each operation. getUriForFile builds the URI, openFile hands
 * out a read-only descriptor, query answers the display-name and size columns, and getType reports
 * the APK MIME type for names ending in .apk. insert, delete and update always throw
 * UnsupportedOperationException.
 */
package com.talroto.sdk.msdk.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 只读文件分享：content://authority/&lt;编码后的文件绝对路径&gt;
 * 需在Manifest中声明（authorities为 包名.fileProvider，grantUriPermissions为true）
 */
public class FileProvider extends ContentProvider {

    private static final String[] DEFAULT_COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * 生成文件对应的content Uri
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .appendPath(file.getAbsolutePath())
                .build();
    }

    private static File getFileForUri(Uri uri) {
        // getLastPathSegment returns the decoded segment, which turns %2Fdata%2Fa.apk back into
        // /data/a.apk.
        return new File(uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not used; every file is opened read-only.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        // A null projection stands for both default columns, display name first and size second.
        if (projection == null) {
            projection = DEFAULT_COLUMNS;
        }
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // Unknown column names are skipped, so a projection with none of the two known names
        // yields a cursor with no columns and one empty row.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols.add(OpenableColumns.DISPLAY_NAME);
                values.add(file.getName());
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols.add(OpenableColumns.SIZE);
                // File.length() returns 0 for a missing file instead of throwing, so the size
                // column is still filled.
                values.add(file.length());
            }
        }
        MatrixCursor cursor = new MatrixCursor(cols.toArray(new String[0]), 1);
        cursor.addRow(values.toArray());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The check is by suffix and case-sensitive: a.apk gets the package-archive type, while
        // A.APK gets application/octet-stream.
        if (getFileForUri(uri).getName().endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("FileProvider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("FileProvider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("FileProvider is read-only");
    }
}
