/*
 * Collects pending local pushes in three static lists and starts or stops LocalNotificationService
 * with them. addLocalPush appends a title, text and fire time at the same index of each list,
 * getStartLocalPushIntent copies the entries whose time has not passed into the service's intent
 * extras, and startLocalPushService sends that intent. All service, preference and notification
 * calls go through NPlayerActivity.instance, which must be set first.
 */
package com.ralvenia.warx.fun;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ralvenia.warx.NPlayerActivity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class NotificationUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "NotificationUtils";

    /**
     * The three lists are parallel: index i of each belongs to the same push, so they must only be
     * changed together.
     */
    private static ArrayList<String> localPushList;
    private static ArrayList<String> localPushTitle;
    private static ArrayList<Long> localPushTime;

    public NotificationUtils() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void startLocalPushService() {
        Intent intent = getStartLocalPushIntent();
        if (intent != null) {

            // From API 26 the service is started with startForegroundService, and
            // LocalNotificationService.onCreate then calls startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NPlayerActivity.instance.startForegroundService(intent);
            } else {
                NPlayerActivity.instance.startService(intent);
            }
            if (DEBUG) Log.d(TAG, "startLocalPushService ok");
        } else {
            if (DEBUG) Log.d(TAG, "startLocalPushService fail");
        }
    }

    public static void stopLocalPushService() {
        cancelAllLocalPush();
        ((NotificationManager)NPlayerActivity.instance.getSystemService(
                Context.NOTIFICATION_SERVICE)).cancelAll();
        final Intent intent = new Intent(NPlayerActivity.instance, LocalNotificationService.class);
        NPlayerActivity.instance.stopService(intent);
        if (DEBUG) Log.d(TAG, "stopLocalPushService");
    }

    /**
     * str should be LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD or KEY_IS_LOCAL_PUSH_COMBAT,
     * as only those two keys are read there.
     */
    public static void setLocalPushSwitch(final String str, boolean isOpen) {
        if (DEBUG) Log.d(TAG, String.format("setLocalPushSwitch, type: %s, enabled: %s", str, isOpen));
        // Stored where LocalNotificationService's redelivery check reads the switches.
        NPlayerActivity.instance.getSharedPreferences(LocalNotificationService.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(str, isOpen).apply();
    }

    public static void addLocalPush(final String title, final String content, long fireTime){
        if (DEBUG) Log.d(TAG, String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s", content, new Date(System.currentTimeMillis()).toLocaleString(), new Date(fireTime).toLocaleString()));
        if (localPushTime == null || localPushList == null || localPushTitle == null){
            NotificationUtils.init();
        }
        localPushList.add(content);
        localPushTime.add(fireTime);
        localPushTitle.add(title);
    }

    /**
     * Assumes the lists exist, from init or an earlier addLocalPush; called first, it throws on
     * the null lists, and so does stopLocalPushService.
     */
    public static void cancelAllLocalPush() {
        if (DEBUG) Log.d(TAG, "cancelAllLocalPush");
        localPushList.clear();
        localPushTitle.clear();
        localPushTime.clear();

    }

    public static void init(){
        localPushList = new ArrayList<String>();
        localPushTitle = new ArrayList<String>();
        localPushTime = new ArrayList<Long>();
    }

    public static Intent getStartLocalPushIntent() {
        if (localPushTime != null && localPushList != null && localPushTitle != null) {
            int count = 0;
            long currentTime = System.currentTimeMillis();
            // The first pass only counts future entries so the arrays can be sized exactly.
            // Example: times now-1000, now+5000 and now+9000 give count 2.
            for(Long itr : localPushTime){
                if(itr >= currentTime) {
                    count++;
                }
            }
            // With no future entry no intent is built, and startLocalPushService then starts
            // nothing.
            if (count == 0) {
                return null;
            }
            String[] contents = new String[count];
            String[] titles = new String[count];
            long[] triggerTimes = new long[count];
            int validIndex = 0;
            Iterator<Long> itr = localPushTime.iterator();
            // i follows the position in the source lists while validIndex follows the position in
            // the arrays, so skipped past entries leave no gaps; in the example the second and
            // third pushes land at 0 and 1.
            int i = 0;
            while (itr.hasNext()) {
                long localPushTimeStamp = itr.next();
                if (localPushTimeStamp >= currentTime){
                    contents[validIndex] = localPushList.get(i);
                    titles[validIndex] = localPushTitle.get(i);
                    triggerTimes[validIndex] = localPushTimeStamp;
                    validIndex++;
                }
                i++;
            }
            if (DEBUG) Log.d(TAG,"getStartLocalPushIntent count = " + count);
            // The lists are not cleared here, so a later call resends any entries that are still
            // in the future.
            Intent intent = new Intent(NPlayerActivity.instance, LocalNotificationService.class);
            intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, contents);
            intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE, titles);
            intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, triggerTimes);
            return intent;
        }
        return null;
    }
}
