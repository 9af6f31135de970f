/*
 * Static bridge of device, file, media and system helpers for the game side. Calls without a
 * Context argument resolve NPlayerActivity.instance, so they need that activity to have been
 * created; getMetaDataValue instead goes through GameApplication.instance. Most methods just
 * forward to DeviceId, Utils, VideoPlayer, ObbCheck, InstallUtil or EventBus, while a few read
 * system state directly: files under /proc and /sys, the default locale and time zone, and build
 * fields.
 */
package com.ralvenia.warx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralvenia.warx.fun.DeviceId;
import com.ralvenia.warx.fun.EventBus;
import com.ralvenia.warx.fun.EventListener;
import com.ralvenia.warx.fun.InstallUtil;
import com.ralvenia.warx.fun.ObbCheck;
import com.ralvenia.warx.fun.Utils;
import com.ralvenia.warx.fun.VideoPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class NAPI {

	/**
	 * Returns the static activity field, which is null until NPlayerActivity.onCreate has run;
	 * every overload without a Context goes through here.
	 */
	private static Activity getNActivity() {
		return NPlayerActivity.instance;
	}

	public static void checkPermission(String permission, String tip) {
		Utils.CheckPermission(getNActivity(), permission ,tip);
	}

	public static void checkPermission(Context context, String permission ,
			String tip) {
		Utils.CheckPermission(context, permission , tip);
	}
	
	public static String getCachePath() {
		return getNActivity().getCacheDir().getAbsolutePath();
	}

	public static String getDeviceId(String zoneId) {
		return DeviceId.GetDeviceId(zoneId, getNActivity());
	}

	public static String getDeviceId(String zoneId, Context context) {
		return DeviceId.GetDeviceId(zoneId, context);
	}

	public static String getMacAddress() {
		return getMacAddress(getNActivity());
	}

	public static String getMacAddress(Context context) {
		return DeviceId.GetMacAddress(context);
	}

	public static String getSimOperatorName(Context context) {
		return Utils.getSimOperatorName(context);
	}

	public static String getSimOperatorName() {
		return getSimOperatorName(getNActivity());
	}

	/**
	 * Drops the success flag that installApp returns.
	 */
	public static void install(String fileFullName) {
		installApp(fileFullName);
	}
	
	public static void jumpToApp(String pkg, String act) {
		Utils.jumpToApp(getNActivity(), pkg, act);
	}

	public static void jumpToApp(Activity context, String pkg, String act) {
		Utils.jumpToApp(context, pkg, act);
	}

	public static boolean isExistObb() {
		return isExistObb(getNActivity());
	}

	public static boolean isExistObb(Activity context) {
		return ObbCheck.checkMd5(context);
	}

	public static void restartApplication() {
		restartApplication(getNActivity());
	}

	public static void restartApplication(Activity context) {
		Utils.restartApplication(context);
	}

	public static boolean joinQQGroup(String groupNumber) {
		// Builds a deep-link intent from a fixed URI prefix with the group number appended;
		// returns false if startActivity throws, for example when no installed app handles the
		// URI.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ groupNumber));
		try {
			getNActivity().startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static String getAndroidId(){
		return  Settings.Secure.getString(getNActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	
	/**
	 * Always passes true as the last VideoPlayer.Play argument, whereas the splash in
	 * NPlayerActivity passes false.
	 */
	public static void playMovie(Activity player,String videoName,boolean autoClose, EventListener onEnd)
	{
		VideoPlayer.Play(player, videoName, autoClose, onEnd,true);
	}
	
	public static void playMovie(String videoName,boolean autoClose, EventListener onEnd)
	{
		playMovie(getNActivity(), videoName, autoClose, onEnd);
	}
	public static boolean isMoviePlaying()
	{
		return VideoPlayer.isMoviePlaying();
	}
	/**
	 * Joins brand, model and product with underscores, e.g. BRAND acme, MODEL x1 and PRODUCT x1pro
	 * give acme_x1_x1pro.
	 */
	public static String getDeviceVersion(){
		return String.format("%s_%s_%s", Build.BRAND ,Build.MODEL, Build.PRODUCT);
	}
	public static String getImei()
	{
		return getImei(getNActivity());
	}
	public static String getImei(Context context)
	{
		return DeviceId.GetImei(context);
	}
	public static String getSerial()
	{
		return getSerial(getNActivity());
	}
	public static String getSerial(Context context)
	{
		return DeviceId.getUDID(context);
	}
	
	/**
	 * Uses getImei on API 26 and newer and getDeviceId below it; the result starts empty, so any
	 * exception, such as a missing phone-state permission, leaves an empty string.
	 */
	public static String getDeviceIdNew(Context context){
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                deviceId = tm.getImei();
            } else if (tm.getDeviceId() != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
	public static void copyTextToClipboard(String text)
	{
		copyTextToClipboard(getNActivity(),text);
	}
	public static void copyTextToClipboard(Activity act,String text)
	{
		Utils.copyTextToClipboard(act, text);
	}
	
	public static String getCountry(){
	    Locale locale = Locale.getDefault();
	    return locale.getCountry();
	}
	
	public static String getLanguage(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getOSVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getTimeZone(){
        return TimeZone.getDefault().getID();
    }

    /**
     * Reports false only when creating or running the installer throws; the exception is logged
     * under the ANE tag.
     */
    public static boolean installApp(String inAPKPath){
        boolean bResult = true;
        try{
            new InstallUtil(getNActivity(), inAPKPath).install();
        } catch (Exception e) {
            Log.e("ANE", e.toString());
            bResult = false;
        }
        return bResult;
    }
    
    public static int getDiskFreeSizeMB(){
    	return Utils.GetDiskFreeSizeMB();
    }
    
    public static void reportGEvent(String eventName, String params ){
    	EventBus.getInstance().nodifyObservers(eventName, params);
    }
    
    /**
     * Reads the first core's maximum frequency by running cat and collecting output 24 bytes at a
     * time. Each chunk becomes a full 24-char string, so a short read is padded with NUL chars;
     * trim strips those along with the newline, e.g. the text 1804800 plus its newline and 16 NULs
     * parses to 1804800. Returns 0 when the command fails, prints nothing, or the text is not a
     * number.
     */
    public static long getCpuMaxFrequence() {
        String result = "";
        InputStream is = null;
        try {
            Process process = new ProcessBuilder(new String[]{"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"}).start();
            is = process.getInputStream();
            byte[] bs = new byte[24];
            while (is.read(bs) != -1) {
                String str = new String(bs);
                result += str;
            }
            is.close();
        } catch (IOException ignored) {
            result = "";
        }
        if(result.equals("")){
        	return 0;
        }
        try {
        	return Long.valueOf(result.trim());
        } catch (Exception e) {
		}
        return 0;
    }
  
    public static boolean hasNotch(){
    	return Utils.hasNotch(getNActivity());
    }
    
    /**
     * Looks up a manifest meta-data entry and returns its toString form, so an integer value 5
     * comes back as "5"; returns null when the key is absent or the package lookup fails.
     */
    public static String getMetaDataValue(String name) {
        Object value = null;
        PackageManager packageManager = GameApplication.instance.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(GameApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(value != null){
            return value.toString();
        }else{
        	return null;
        }
    }

    /**
     * Parses only the first line of /proc/meminfo, taking the text after the colon up to " kB";
     * e.g. "MemTotal:  3809264 kB" yields 3809264, in kilobytes. Stays 0 when the file cannot be
     * read.
     */
    public static long getTotalMemory(){
        long totalMemorySize = 0;
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf(":") + 1).trim();
            totalMemorySize = Long.valueOf(subMemoryLine.substring(0, subMemoryLine.indexOf(" kB")));
            br.close();
        } catch (IOException e) {
        }
        return totalMemorySize;
    }

}
