/*
 * Stand-in for the ad SDK's entry point. No ads are loaded or shown: init only logs the app id
 * and app name it was handed, so a run shows that the ad setup happened and with what.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init appId=" + config.getAppId() + ", appName=" + config.getAppName());
    }
}
