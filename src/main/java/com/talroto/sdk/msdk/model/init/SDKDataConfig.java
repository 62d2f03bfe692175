/*
 * Reads hardware identifiers, returning an empty string instead of null in the cases each method
 * handles. Both methods catch SecurityException, which the platform throws when the required
 * permission is missing.
 */
package com.talroto.sdk.msdk.model.init;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class SDKDataConfig {

    /**
     * 获取IMEI，系统不给时返回""
     */
    public static String getDeviceIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on a device without telephony, and that
            // case maps to "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 获取MAC地址，系统不给（或只给出占位地址）时返回""
     */
    public static String getDeviceMac(Context context) {
        try {
            // The Wi-Fi service is fetched from the application context rather than the passed-in
            // context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info == null) {
                return "";
            }
            String mac = info.getMacAddress();
            if (mac == null || "02:00:00:00:00:00".equals(mac)) {
                return "";
            }
            return mac;
        } catch (SecurityException e) {
            return "";
        }
    }
}
