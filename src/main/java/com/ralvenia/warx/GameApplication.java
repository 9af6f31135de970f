/*
 * Application entry point that publishes itself as a static instance, starts the shared EventBus,
 * then sets up crash reporting and, when manifest meta-data configures it, the ad SDK. Crash
 * reports carry whatever key/value pairs other code has added through addBuglyExtra before the
 * crash.
 */
package com.ralvenia.warx;

import android.app.Application;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ralvenia.warx.fun.EventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameApplication extends Application {

	public static GameApplication instance = null;
	/**
	 * Insertion-ordered extras; the crash callback returns this same live map, so entries added
	 * after startup still appear in later reports.
	 */
	private static LinkedHashMap<String, String> buglyExtraData = new LinkedHashMap<String, String>();
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initTTCSJ runs, because NAPI.getMetaDataValue reaches the package manager
		// through this static instance.
		instance = this;
		EventBus.getInstance().init(this);
		EventBus.getInstance().onAppCreate(this);
		Log.v("ANE", "GameApplication on create");
		initBugly();
		initTTCSJ();
	}
	
	public void initBugly(){
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			 @Override
			 public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				 return buglyExtraData;
			 }
		});			
		CrashReport.initCrashReport(getApplicationContext(), strategy);
	}
	
	public static void addBuglyExtra(String k,String v){
		buglyExtraData.put(k, v);
	}
	
	public void initTTCSJ(){
		// Without csj_app_id meta-data the ad SDK is not initialised at all.
		if(NAPI.getMetaDataValue("csj_app_id") == null){
			return;
		}
		TTAdSdk.init(this, 
				new TTAdConfig.Builder()
						.appId(NAPI.getMetaDataValue("csj_app_id"))
						.useTextureView(false)
						.appName(NAPI.getMetaDataValue("csj_app_name"))
						.titleBarTheme(1)
						.allowShowNotify(true)
						.allowShowPageWhenScreenLock(false)
						.debug("true".equals(NAPI.getMetaDataValue("csj_debug")))
						.directDownloadNetworkType(4, 3)
						.supportMultiProcess(false)
						.build());
	}
}
