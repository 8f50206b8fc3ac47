/*
 * Produces a device identifier that stays the same across calls by saving the first one chosen in
 * SharedPreferences. getDeviceId reads the saved value through UniBox's context. Only when none is
 * saved does it try, in order, the build serial, the telephony device id, a network interface MAC
 * address and finally part of a random UUID, and then it saves the result. UniBox must have its
 * context set before the first call.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import io.dcloud.uniplugin.uni.UniBox;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdUtils {

    public static String getDeviceId() {
        // With a null context, readDeviceID catches the failure and returns null, which isEmpty
        // treats as nothing saved. The later steps then run, but saveDeviceID cannot store the
        // result.
        Context mContext = UniBox.getInstance().getContext();
        String uid = readDeviceID(mContext);//获取本地存储的设备ID
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        // "unknown" matches the value Build reports when there is no serial. Each fallback below
        // runs only while serial is still empty or equal to it.
        String serial = "unknown";
        try {
            // Without phone-state permission, getSerial throws a SecurityException on API 26 and
            // up. The catch then leaves serial as "unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                serial = Build.getSerial();
            else serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
                serial = getIMIEStatus(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
                // getLocalMac returns "" when neither interface exists, so the UUID step runs. For
                // example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
                serial = getLocalMac().replace(":", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
            // A UUID with its dashes removed has 32 hex characters, and only the first 16 are
            // kept. Because the value is random, it stays stable only because it is saved below.
            serial = UUID.randomUUID().toString().replace("-", "");
            if (!TextUtils.isEmpty(serial) && serial.length() > 16) {
                serial = serial.substring(0, 16);
            }
        }
        // Whichever source won is saved, so later calls return it from readDeviceID without
        // repeating the lookups.
        saveDeviceID(serial, mContext);
        return serial;
    }

    /**
     * 读取设备ID
     */
    private static String readDeviceID(Context mContext) {
        try {
            // Mode 0 is MODE_PRIVATE, and saveDeviceID uses the same file and key. This returns ""
            // when nothing is stored and returns null only when an exception is caught.
            SharedPreferences sp = mContext.getSharedPreferences("deviceId", 0);
            return sp.getString("deviceId", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取IMIe，具有Phone权限
     * <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
     */
    private static String getIMIEStatus(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据网卡获取MAC地址
     */
    private static String getLocalMac() {
        String strMacAddr = "";
        try {
            StringBuffer buf = new StringBuffer();
            // "eth1" is tried before "wlan0", and the first interface found is used.
            NetworkInterface network = NetworkInterface.getByName("eth1");
            if (network == null) {
                network = NetworkInterface.getByName("wlan0");
            }
            if (network == null) {
                return "";
            }
            byte[] addr = network.getHardwareAddress();
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon. The trailing colon is
                // removed after the loop.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            strMacAddr = buf.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }

    private static void saveDeviceID(String deviceId, Context mContext) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences("deviceId", 0);
            // apply writes to disk in the background, but the new value is visible in memory to
            // the next read right away.
            sp.edit().putString("deviceId", deviceId).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the bytes of val in the platform default charset. Returns "" if the digest fails.
     */
    private static String getMD5(String val, boolean isUpperCase) {
        String md5Str = "";
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            byte[] md = mdInst.digest(val.getBytes());
            md5Str = bytesToHex(md, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    private static String bytesToHex(byte[] bytes, boolean isUpperCase) {
        StringBuilder md5str = new StringBuilder();
        int digital;
        for (byte aByte : bytes) {
            digital = aByte;
            // Maps a signed byte into 0..255, so -1 becomes 255 and then "ff". Values under 16 get
            // a leading zero, so every byte gives exactly two digits, for example 10 gives "0a".
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        String temp = md5str.toString();
        if (isUpperCase) {
            return temp.toUpperCase();
        } else {
            return temp.toLowerCase();
        }
    }
}
