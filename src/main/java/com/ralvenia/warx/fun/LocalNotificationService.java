/*
 * Runs a service that posts scheduled local notifications carried as parallel arrays of titles,
 * texts and trigger times in its start intent. onStartCommand checks the intent with
 * canStartNotification, then schedules one TimerTask per entry on a new daemon Timer; each task
 * builds its notification with getNotification and posts it under an id from getId. A task posts
 * only when it fires within a minute of its planned time, and the task holding the latest time
 * stops the service. On API 26 and above the service creates its channel and runs in the
 * foreground, and a restart with a redelivered intent goes ahead only if a stored push switch is
 * on.
 */
package com.ralvenia.warx.fun;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvenia.warx.NPlayerActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {

    private static final String TAG = "LocalNotificationService";
    private static final boolean DEBUG = true;

    public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
    public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
    public static final String KEY_NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
    public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";
    private static final String CHANNEL_ID = "my_channel_01";
    static final String PREFERENCES_NAME = "SHARED_PREFERENCES_NAME";

    private NotificationManager notificationManager;
    private Timer notifyTaskTimer;
    /**
     * Reset to 0 for each batch; each task compares its own time against it to decide whether it
     * is the one that stops the service.
     */
    private long latestTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        if (DEBUG) Log.d(TAG, "onCreate");
        // startForegroundService, used by NotificationUtils on these versions, requires a
        // startForeground call soon after, and the channel must exist before a notification can
        // use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(DevTools.getResourceId(this, "icon_app_small", "drawable", getPackageName()))
                    .setContentTitle("")
                    .setContentText("").build();
            // Id 1 lies outside the 200-and-up range from getId, so posted pushes never replace
            // the foreground notification.
            startForeground(1, notification);
        }
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(TAG, "onDestroy");
        // Cancelling the timer drops tasks that have not run, so no notification is posted after
        // the service stops.
        if (this.notifyTaskTimer != null) {
            this.notifyTaskTimer.cancel();
            this.notifyTaskTimer.purge();
            this.notifyTaskTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (DEBUG) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) Log.d(TAG, "onStartCommand");
        if (canStartNotification(intent, flags)) {
            // Only contents and times are checked for null, so titles must also be present, and
            // both titles and triggerTimes need at least as many entries as contents.
            final String[] contents = intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS);
            final long[] triggerTimes = intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES);
            final String[] titles = intent.getStringArrayExtra(KEY_NOTIFICATION_TITLE);
            // A daemon timer, so it does not keep the process alive on its own. Each start intent
            // holds every pending push, so it replaces the earlier batch and its timer.
            if (this.notifyTaskTimer != null) this.notifyTaskTimer.cancel();
            latestTime = 0;
            this.notifyTaskTimer = new Timer("LocalNotificationService Timer", true);
            for (int i = 0; i < contents.length; ++i) {
                final long triggerTime = triggerTimes[i];
                // latestTime keeps the largest trigger time of this batch, and that time decides
                // when the service stops.
                if (latestTime < triggerTime) latestTime = triggerTime;
                final Date triggerDate = new Date(triggerTime);
                // Timer.schedule with a past date runs the task at once, where the one-minute
                // check below then skips the notification.
                this.notifyTaskTimer.schedule(this.getTimerTask(getId(i), titles[i], contents[i], triggerTime), triggerDate);
                if (DEBUG) Log.d(TAG, String.format("Scheduled Notification content: %s, will trigger at time: %s", contents[i], triggerDate.toLocaleString()));
            }
            // If the process is killed, the system restarts the service and redelivers this intent
            // with START_FLAG_REDELIVERY.
            return START_REDELIVER_INTENT;
        } else {
            if (DEBUG) Log.d(TAG, "canStartNotification failed, stopSelf");
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    private TimerTask getTimerTask(final int id, final String title, final String content, final long notifyTime) {
        return new TimerTask() {
            @Override
            public void run() {
                final Date now = new Date(System.currentTimeMillis());
                if (DEBUG) Log.d(TAG, String.format("------%d---------%d  : cost: %d", now.getTime(), notifyTime, Math.abs(now.getTime() - notifyTime)));
                // Example: a batch redelivered five minutes after an entry's time runs that task
                // at once, the gap is 300000 ms, and no notification is posted.
                if (Math.abs(now.getTime() - notifyTime) < 60000) { // 实际触发时间与预定时间相差一分钟以上视为无效
                    if (DEBUG) Log.w(TAG, String.format("Scheduled getTimerTask content: %s, will trigger at time: %d",content, notifyTime));
                    notificationManager.notify(id, getNotification(title, content, notifyTime));
                } else {
                    if (DEBUG) Log.w(TAG, String.format("Scheduled cancle getTimerTask content: %s, will trigger at time: %d",content, notifyTime));
                }
                // Tasks run on the timer's thread; when several entries share the latest time,
                // each of them calls stopSelf.
                if (notifyTime >= latestTime) {
                    if (DEBUG) Log.w(TAG, "The last notification triggered, stopSelf");
                    stopSelf();
                }
            }
        };
    }

    private Notification getNotification(final String title, final String content, final long showWhen) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(LocalNotificationService.this, CHANNEL_ID);
        final Intent bootApp = new Intent(LocalNotificationService.this, NPlayerActivity.class);
        builder.setAutoCancel(true);
        builder.setSmallIcon(DevTools.getResourceId(LocalNotificationService.this, "icon_app_small", "drawable", getPackageName()));
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setTicker(content);
        builder.setContentText(content);
        builder.setContentTitle(title);
        builder.setNumber(12);
        builder.setWhen(showWhen);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // which opens NPlayerActivity.
        builder.setContentIntent(PendingIntent.getActivity(LocalNotificationService.this, 0, bootApp, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    private int getId(int index) {
        // Ids depend only on position in the batch, so an entry of a later batch posts over the
        // earlier entry at the same index if that one is still shown.
        return 200 + index;
    }

    private boolean canStartNotification(final Intent intent, int flags) {
        boolean canStart = true;
        // Compared with ==, so the switch check runs only when the flags are exactly
        // START_FLAG_REDELIVERY with no other bit set.
        if (flags == START_FLAG_REDELIVERY) {
            Log.d(TAG, "START_FLAG_REDELIVERY");
            SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            boolean isLocalPushBuild = sp.getBoolean(KEY_IS_LOCAL_PUSH_BUILD, false);
            boolean isLocalPushCombat = sp.getBoolean(KEY_IS_LOCAL_PUSH_COMBAT, false);
            if (!isLocalPushBuild && !isLocalPushCombat) {
                // 都没开启推送消息，不进行拉起
                return false;
            }
        }
        if (intent == null) {
            canStart = false;
        } else if (intent.getStringArrayExtra(KEY_NOTIFICATION_CONTENTS) == null || intent.getLongArrayExtra(KEY_NOTIFICATION_TIMES) == null) {
            canStart = false;
        }
        return canStart;
    }

}
