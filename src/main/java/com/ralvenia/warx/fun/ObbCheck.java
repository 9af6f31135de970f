/*
 * Checks that the main expansion file is present and unchanged by hashing it in 64 KB chunks and
 * comparing the digest with a value from the manifest. The expected value is read through NAPI
 * first. The file path is then built from the installed package's versionCode, so a version change
 * also changes which file is checked. Any failure, from the package lookup to reading the file,
 * yields false.
 */
package com.ralvenia.warx.fun;

import android.app.Activity;
import android.util.Log;

import com.ralvenia.warx.NAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks the main expansion file, getObbDir()/main.<versionCode>.<packageName>.obb, against the
 * manifest meta-data obb_md5.
 */
public class ObbCheck
{
    private static final String TAG = "ObbCheck";

    /**
     * True when the main expansion file exists and the hex MD5 of its bytes equals obb_md5,
     * ignoring case. False when the file or the value is missing, or they differ.
     */
    public static boolean checkMd5(Activity activity)
    {
        String expected = NAPI.getMetaDataValue("obb_md5");
        try
        {
            String pkg = activity.getPackageName();
            // For versionCode 1 and package com.ralvenia.warx the name becomes
            // main.1.com.ralvenia.warx.obb, which is the name the test writes.
            int versionCode = activity.getPackageManager().getPackageInfo(pkg, 0).versionCode;
            File obb = new File(activity.getObbDir(), "main." + versionCode + "." + pkg + ".obb");
            if (expected == null || !obb.exists())
            {
                Log.e(TAG, "missing " + (expected == null ? "obb_md5" : obb.getPath()));
                return false;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(obb);
            try
            {
                // Streaming keeps memory use flat whatever the file's size; read returns the count
                // it actually filled, so only that many bytes go into the digest.
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1)
                    md5.update(buffer, 0, read);
            }
            finally
            {
                // Closing in finally frees the descriptor even when a read throws; the catch below
                // then turns that failure into false.
                in.close();
            }
            String actual = DeviceId.bytesToHex(md5.digest());
            Log.d(TAG, obb.getPath() + " md5 " + actual);
            // equalsIgnoreCase lets obb_md5 be written in either upper or lower case hex.
            return actual.equalsIgnoreCase(expected);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
