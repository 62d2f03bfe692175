/*
 * Keeps the list of remembered accounts as a JSON array in a file in the app's private files
 * directory, newest first. Every change reads the whole file with getAccountsFromFile, edits the
 * list in memory by user name, and rewrites the file with writeAccounts, so nothing is cached
 * between calls. Read and write errors are logged and swallowed: a missing or unreadable file
 * reads as an empty or shortened list, and a failed write is not reported to the caller.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talroto.sdk.msdk.model.login.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已登录过的账号，存在应用files目录下的sim_accounts.json（JSON数组，最近的在前）
 */
public class AccountTools {

    private static final String FILE_NAME = "sim_accounts.json";

    private Context mContext;

    public AccountTools(Context context) {
        mContext = context;
    }

    private File getFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * 读取保存的账号列表
     */
    public List<UserInfoBean> getAccountsFromFile(Context context) {
        List<UserInfoBean> list = new ArrayList<>();
        File file = getFile(context);
        // A missing file is the first-run case and yields an empty list without a log entry.
        if (!file.exists()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(readText(file));
            for (int i = 0; i < array.length(); i++) {
                // optString returns an empty string for an absent key, so a field missing from the
                // file reads back as "".
                JSONObject obj = array.getJSONObject(i);
                UserInfoBean bean = new UserInfoBean();
                bean.setVname(obj.optString("vname"));
                bean.setUname(obj.optString("uname"));
                bean.setPwd(obj.optString("pwd"));
                list.add(bean);
            }
        } catch (IOException | JSONException e) {
            LogUtil.e("读取账号文件失败：" + e);
        }
        return list;
    }

    /**
     * 保存账号，已有相同uname时替换；放在列表最前
     */
    public void addAccountToFile(Context context, UserInfoBean bean) {
        List<UserInfoBean> list = getAccountsFromFile(context);
        // Removing every entry with the same uname first keeps one entry per user name; e.g. the
        // list [bob, alice] plus a new alice becomes [alice, bob].
        removeByUname(list, bean.getUname());
        list.add(0, bean);
        writeAccounts(context, list);
    }

    /**
     * 删除uname对应的账号
     */
    public void delAccountFromFile(Context context, String uname) {
        List<UserInfoBean> list = getAccountsFromFile(context);
        // An unknown uname leaves the list as it was, but the file is still rewritten, and a
        // missing file is created holding an empty array.
        removeByUname(list, uname);
        writeAccounts(context, list);
    }

    private void removeByUname(List<UserInfoBean> list, String uname) {
        Iterator<UserInfoBean> it = list.iterator();
        while (it.hasNext()) {
            // TextUtils.equals treats two nulls as equal, so a null uname removes the entries
            // whose uname is also null.
            if (TextUtils.equals(it.next().getUname(), uname)) {
                it.remove();
            }
        }
    }

    private void writeAccounts(Context context, List<UserInfoBean> list) {
        try {
            JSONArray array = new JSONArray();
            for (UserInfoBean bean : list) {
                JSONObject obj = new JSONObject();
                // Android's JSONObject.put removes the key when the value is null, so a null field
                // is written as absent and reads back as an empty string.
                obj.put("vname", bean.getVname());
                obj.put("uname", bean.getUname());
                obj.put("pwd", bean.getPwd());
                array.put(obj);
            }
            // FileOutputStream truncates the file first, so the new array replaces the old content
            // completely.
            OutputStream out = new FileOutputStream(getFile(context));
            try {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            LogUtil.e("写入账号文件失败：" + e);
        }
    }

    private String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file length, and the loop runs because read may return
            // fewer bytes than asked; stopping at end of stream and decoding only the bytes read
            // copes with a file shorter than its reported length.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
