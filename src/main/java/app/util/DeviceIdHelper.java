/*
 * Derives a device identifier by joining whichever of the IMEI, Android ID, hardware serial and a
 * build-property UUID are available with "|". It then hashes the joined text with SHA-1 and
 * returns the digest as uppercase hex. Each source catches its own exceptions, so a source that
 * throws just drops its part from the input.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdHelper {
    /**
     * Masks each byte to 0–255 and pads single digits, so byte 10 becomes "0A" and byte -1 becomes
     * "FF"; a 20-byte SHA-1 digest gives 40 characters.
     */
    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            String IMEI_STR = Integer.toHexString(buffer[i] & 0x00FF);
            if (IMEI_STR.length() == 1) {
                sb.append("0");
            }
            sb.append(IMEI_STR);
        }

        return sb.toString().toUpperCase(Locale.CHINA);
    }

    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {// ignore it
        }
        return android_id;
    }

    /**
     * The joined input looks like "imei|androidId|serial|uuid" with absent parts left out; the
     * result changes if any part, its order or the separator changes.
     */
    public static String getHashedDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String idStr = getImei(context);// 手机串码（仅对手机有效，pad无效）
        if (idStr != null && idStr.length() > 0)
            sb.append(idStr).append("|");

        idStr = getAndroidId(context);// AndroidId
        if (idStr != null && idStr.length() > 0)
            sb.append(idStr).append("|");

        idStr = getSerial();// 设备Serial，仅在API LEVEL >= 26时获取
        if (idStr != null && idStr.length() > 0)
            sb.append(idStr).append("|");

        idStr = buildUuid();// 基于硬件信息生成的UUID
        if (idStr != null && idStr.length() > 0)
            sb.append(idStr);

        // If hashing fails, sha1 returns an empty array, the hex string is empty, and the method
        // falls through to null.
        if (sb.length() > 0) {
            try {
                String deviceIdStr = toHex(sha1(sb.toString()));
                if (deviceIdStr != null && deviceIdStr.length() > 0)
                    return deviceIdStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 生成一个基于手机硬件数据信息的UUID（从而做到类IMEI的功能）.
     */
    private static String buildUuid() {
        String buildId = Build.ID;// 手机的版本ID
        String device = Build.DEVICE;// 设备驱动名称
        String board = Build.BOARD;// 主板
        String brand = Build.BRAND;// 品牌
        String hardware = Build.HARDWARE;// 硬件名
        String product = Build.PRODUCT;// 手机产品名
        String model = Build.MODEL;// 手机型号
        String serial = Build.SERIAL;// 硬件序列号

        // All build properties are concatenated after a fixed prefix; changing the prefix or the
        // order changes every derived id.
        String new_len_str = "9527" + buildId + device + board + brand + hardware + product + model + serial;

        // Each int hash code widens to a long with its sign, so a negative hash fills the upper 32
        // bits with ones; removing the four dashes leaves 32 hex characters.
        UUID deviceUuid = new UUID(new_len_str.hashCode(), serial.hashCode());
        return deviceUuid.toString().replace("-", "");
    }

    private static byte[] sha1(String input) {
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("SHA1");
            mDigest.reset();
            mDigest.update(input.getBytes("UTF-8"));
            return mDigest.digest(); // 压缩后的结果
        } catch (Exception e) {// ignore it
        }
        // 连SHA1都不可用（android系统中都将不可能）
        return "".getBytes();
    }

    private static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei;
        } catch (Exception e) {// ignore it
        }
        return "";
    }

    /**
     * Only read on API level 26 and above; older devices or any exception give null, which
     * getHashedDeviceId skips.
     */
    private static String getSerial() {
        String str = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                str = Build.getSerial();
            }
        } catch (Exception ignore) {
        }
        return str;
    }
}
