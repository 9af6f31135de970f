/*
 * Builds and persists a per-install device identifier for the game. GetDeviceId first looks for an
 * id stored in a file on external storage, then in private SharedPreferences, and only if both are
 * empty makes a new one by hashing a random UUID joined with the IMEI, Wi-Fi MAC or Android ID,
 * saving it to both stores. Reading each hardware identifier depends on a runtime permission and
 * yields null without it. The remaining helpers do MD5-to-hex conversion, external-storage file
 * handling and two alternative hash-based ids built from build fields.
 */
package com.ralvenia.warx.fun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceId {
    private final static String LogKey = "get_udid";
    private final static String SettingKey = "SettingUdid";
    private final static String ShareName = "warx_share";
    private final static String ShareKey = "ShareUdid";
    /**
     * Together with SdcardFileDir this locates the id file under the external storage root as
     * RalveNia/warx/udid.warx.
     */
    private final static String SdcardFileName = "udid.warx";
    private final static String SdcardFileDir = "RalveNia/warx";

    /**
     * 通过字符串编码为MD5
     */
    private static String EncoderByMd5(String i_str) throws NoSuchAlgorithmException {
        // Hashes the platform-default byte encoding of the string; the 16-byte digest becomes 32
        // upper-case hex characters through bytesToHex.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(i_str.getBytes());
        return bytesToHex(md5.digest());
    }

    private static String GeneralNewUdid(Context context) {
        // The random UUID without hyphens is 32 hex chars, so every call produces a different id;
        // stability comes only from the two saves below.
        String udid = UUID.randomUUID().toString().replaceAll("-", "");
        String imei = GetImei(context);
        String mac = GetMacAddress(context);
        String androidId = GetAndroidId(context);
        // The first non-empty of IMEI, then MAC, then Android ID is appended after an underscore;
        // the Android ID is appended even when it is null, which string concatenation turns into
        // the suffix _null.
        if (!TextUtils.isEmpty(imei)) {
            udid += "_" + imei;
        } else if (!TextUtils.isEmpty(mac)) {
            udid += "_" + mac;
        } else {
            udid += "_" + androidId;
        }
        try {
            // If MD5 is unavailable the unhashed string is kept and saved as it is.
            udid = EncoderByMd5(udid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        SaveUdidToShare(context, udid);
        SaveUdidToSdcard(context, udid);
        return udid;
    }

    public static String GetAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取Udid
     */
    public static String GetDeviceId(String zoneId, Context context) {
        // Looks in the external-storage file first, then SharedPreferences; an id found in one
        // store is not copied to the other. The result is prefixed with zoneId, e.g. zone 1001 and
        // id 9F3A... give 1001_9F3A....
        String udid = GetUdidForSdcard(context);
        if (TextUtils.isEmpty(udid)) {
            if (TextUtils.isEmpty(udid)) {
                udid = GetUdidForShare(context);
            }

            if (TextUtils.isEmpty(udid)) {
                udid = GeneralNewUdid(context);
            }
        }
        Log.v(LogKey, zoneId + "_" + udid);
        return zoneId + "_" + udid;
    }

    /**
     * 获取手机串码IMEI
     */
    public static String GetImei(Context context) {
        String result = null;

        // Returns null when READ_PHONE_STATE is not granted; the denial is only logged.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getDeviceId();

            Log.v(LogKey, "GetDeviceId" + "-->" + result);

        } else {

            Log.e(LogKey, "no permission " + android.Manifest.permission.READ_PHONE_STATE);

        }

        return result;
    }

    public static String GetMacAddress(Context context) {

        String macAddress = null;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } else {

            Log.e(LogKey, "no permission " + android.Manifest.permission.ACCESS_WIFI_STATE);

        }

        return macAddress;
    }

    private static String GetUdidForSdcard(Context context) {
        String result = null;

        // Needs mounted storage, READ_EXTERNAL_STORAGE and an existing id file; when storage is
        // readable but the file is missing, control falls through and null is returned.
        if (isSdCardExist() && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!TextUtils.isEmpty(sdcardAbsolutePath) && isFileExist(SdcardFileName, SdcardFileDir)) {
                Log.v(LogKey, "isFileExist" + "-->" + sdcardAbsolutePath);

                result = ReadFile(SdcardFileName, SdcardFileDir);
                Log.v(LogKey, "isFileExist" + "-->" + result);
                return result;
            }
        } else {

            Log.e(LogKey, "no permission " + android.Manifest.permission.READ_EXTERNAL_STORAGE);

        }

        Log.v(LogKey, "GetUdidForSdcard" + "-->" + result);
        return result;
    }

    private static String GetUdidForSetting(Context context) {
        // Reads a custom key from the system settings table; null when it was never written.
        String udid = Settings.System.getString(context.getContentResolver(), SettingKey);
        Log.v(LogKey, "GetUdidForSetting" + "-->" + udid);
        return udid;
    }

    private static String GetUdidForShare(Context context) {
        String udid = null;

        try {
            // Any exception is swallowed and null returned, so callers treat it the same as an
            // empty store.
            SharedPreferences sp = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
            udid = sp.getString(ShareKey, null);
            Log.v(LogKey, "GetUdidForShare" + "-->" + udid);
        } catch (Exception e) {
        }

        return udid;
    }

    /**
     * 读取文本文件
     */
    public static String ReadFile(String filename, String dirName) {
        // Reads available() bytes with a single read call and decodes them with the default
        // charset; returns null if opening or reading throws.
        String res = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), dirName + File.separator + filename);
            Log.v(LogKey, file.getPath());
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            fin.close();
            res = new String(buffer);
            Log.v(LogKey, "file udid" + "-->" + res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private static void SaveUdidToSdcard(Context context, String udid) {
        if (isSdCardExist() && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The directory, file and id are created and written only when the directory does not
            // exist yet; if the directory is already there, nothing is written.
            if (!TextUtils.isEmpty(sdcardAbsolutePath) && !isDirExist(SdcardFileDir)) {
                try {
                    createDirOnSDCard(SdcardFileDir);
                    createFileOnSDCard(SdcardFileName, SdcardFileDir);
                    writeData2SDCard(SdcardFileName, SdcardFileDir, udid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {

            Log.e(LogKey, "no permission " + android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void SaveUdidToSetting(Context context, String udid) {

        // Writes to the system settings table only when the app holds write-settings access;
        // otherwise it just logs.
        if (Settings.System.canWrite(context)) {
            Settings.System.putString(context.getContentResolver(), SettingKey, udid);


            Log.v(LogKey, "ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_SETTINGS)" + ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_SETTINGS));


        } else {

            Log.e(LogKey, "no permission " + android.Manifest.permission.WRITE_SETTINGS);

        }
    }

    private static void SaveUdidToShare(Context context, String udid) {
        try {
            SharedPreferences securityData = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = securityData.edit();
            editor.putString(ShareKey, udid);
            // commit is retried once if it reports failure; any exception is ignored.
            boolean editResult = editor.commit();

            if (!editResult) {
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 在SD卡上创建文件夹
     */
    public static File createDirOnSDCard(String dir) {
        String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dirFile = new File(sdcardAbsolutePath + File.separator + dir + File.separator);
        Log.v(LogKey, "createDirOnSDCard" + "-->" + sdcardAbsolutePath + File.separator + dir + File.separator);
        // The result of mkdirs is not checked; the File is returned either way.
        dirFile.mkdirs();
        return dirFile;
    }

    /**
     * 在SD卡上创建文件
     */
    public static File createFileOnSDCard(String filename, String dir) throws IOException {
        String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdcardAbsolutePath + File.separator + dir + File.separator + filename);
        Log.v(LogKey, sdcardAbsolutePath + File.separator + dir + File.separator + filename);
        // createNewFile leaves an existing file untouched; only I/O errors propagate to the
        // caller.
        file.createNewFile();
        return file;
    }

    /**
     * Combines the build-field digits with the Android ID and the serial: the String hashCodes of
     * those two strings form a UUID, that UUID's text is MD5-hashed, and the hex result is
     * MD5-hashed once more before returning. Returns an empty string if MD5 is unavailable at that
     * last step.
     */
    public static String getDeviceInfo(Context context) {

        // "35" followed by the length of each build field modulo 10
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)

                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String m_szLongID = m_szDevIDShort + m_szAndroidID;
        String m_szSerial = "serial";
        try {
            // Read by reflection; if that fails, the literal "serial" is hashed instead.
            m_szSerial = android.os.Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }
        UUID uuid;
        try {
            // Each int hashCode is sign-extended to a long, so a negative hash fills the upper 32
            // bits of that UUID half with ones.
            uuid = new UUID(m_szLongID.hashCode(), m_szSerial.hashCode());
            m_szLongID = EncoderByMd5(uuid.toString());
        } catch (NoSuchAlgorithmException e1) {
            // When MD5 is unavailable the raw Android ID takes the place of the hash.
            m_szLongID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            e1.printStackTrace();
        }

        try {
            uuid = UUID.nameUUIDFromBytes(m_szAndroidID.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            return EncoderByMd5(m_szLongID);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static File writeData2SDCard(String filename, String dir, String buffer) {
        File file = null;
        try {

            String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            file = new File(sdcardAbsolutePath + File.separator + dir + File.separator + filename);

            Log.v(LogKey, "filename" + sdcardAbsolutePath + File.separator + dir + File.separator + filename);
            try (FileOutputStream fout = new FileOutputStream(file)) {
                // try-with-resources closes the stream even when write throws; the exception is
                // then logged and the File is still returned.
                fout.write(buffer.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String filename, String dir) {
        String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdcardAbsolutePath + File.separator + dir + File.separator + filename);
        return file.exists();
    }

    /**
     * 判断文件夹是否存在
     */
    public static boolean isDirExist(String dir) {
        String sdcardAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdcardAbsolutePath + File.separator + dir + File.separator);
        return file.exists();
    }

    /**
     * 判断SDCard是否存在
     */
    public static boolean isSdCardExist() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    static String bytesToHex(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            // b is widened to int with sign extension before the shift, and the & 0xf masks off
            // the extended bits; e.g. byte 0xFF gives index 15 twice, producing FF, and 0x3C
            // produces 3C.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }

        return new String(resultCharArray);
    }

    /**
     * MD5 of the device serial number, or "" if hashing fails.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String getUDID(Context i_context) {
        String m_szSerial = "";
        // The serial is read by reflection only above API 8; if it is unreadable the empty string
        // is hashed, so every such device gets the same result.
        if (Build.VERSION.SDK_INT > 8) {
            try {
                m_szSerial = android.os.Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
            }
        }

        String m_szLongID = "";
        try {
            m_szLongID = EncoderByMd5(m_szSerial);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        return m_szLongID;
    }
}
