/*
 * Checks the local push path from scheduling through posting to shutdown. After init,
 * NotificationUtils collects pushes, and startLocalPushService hands the future ones to
 * LocalNotificationService in its start intent. The service runs in the foreground on a
 * notification channel, posts each push when it falls due and then stops itself. A second test
 * checks how the service answers a redelivered intent depending on the push switches.
 */
package com.ralvenia.warx.fun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ralvenia.warx.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class LocalPushTest extends AppTest {

    private ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private NotificationManager manager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void futurePushIsPostedAndTheServiceStopsItself() throws Exception {
        NotificationUtils.init();
        long now = System.currentTimeMillis();
        // This push is already a minute in the past and is dropped, so only the future one travels
        // in the intent.
        NotificationUtils.addLocalPush("Old", "gone by", now - 60000);
        NotificationUtils.addLocalPush("Build", "your barracks are ready", now + 1000);
        NotificationUtils.startLocalPushService();
        // The start intent is taken from the shadow and then used to build the service by hand.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertArrayEquals(new String[] {"your barracks are ready"},
                intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS));

        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, intent).create().get();
        // Creating the service puts it in the foreground on my_channel_01 and registers that
        // channel with the notification manager.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("my_channel_01", foreground.getChannelId());
        assertNotNull(manager().getNotificationChannel("my_channel_01"));
        assertNotNull(foreground.getSmallIcon());
        // START_REDELIVER_INTENT asks the system to deliver this intent again if the process is
        // killed.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
        // The push falls due one second after now, so the loop waits on the real clock, for up to
        // five seconds, for the service to stop itself.
        long deadline = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // 200 is the id the posted push is expected to carry.
        Notification posted = notifications().getNotification(200);
        assertEquals("your barracks are ready", shadowOf(posted).getContentText());
        // The small icon must be the drawable icon_app_small; a nonzero id shows that the resource
        // exists.
        int icon = activity.getResources().getIdentifier("icon_app_small", "drawable", activity.getPackageName());
        assertNotEquals(0, icon);
        assertEquals(icon, posted.getSmallIcon().getResId());
        assertEquals(foreground.getChannelId(), posted.getChannelId());

        // Stopping clears the start intent, cancels the posted notifications and stops the
        // service.
        NotificationUtils.stopLocalPushService();
        assertNull(NotificationUtils.getStartLocalPushIntent());
        assertEquals(0, notifications().size());
        assertEquals(LocalNotificationService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void redeliveryFollowsThePushSwitches() {
        NotificationUtils.init();
        // Due an hour ahead, so nothing falls due during the test.
        NotificationUtils.addLocalPush("Combat", "defend your base", System.currentTimeMillis() + 3600000);
        Intent intent = NotificationUtils.getStartLocalPushIntent();

        NotificationUtils.setLocalPushSwitch(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, true);
        LocalNotificationService on = Robolectric.buildService(LocalNotificationService.class, intent).create().get();
        // With the switch on, a redelivered start keeps the service running and asks for
        // redelivery again.
        assertEquals(Service.START_REDELIVER_INTENT, on.onStartCommand(intent, Service.START_FLAG_REDELIVERY, 1));
        assertFalse(shadowOf(on).isStoppedBySelf());
        // onDestroy ends this instance before the next one is built.
        on.onDestroy();

        NotificationUtils.setLocalPushSwitch(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, false);
        LocalNotificationService off = Robolectric.buildService(LocalNotificationService.class, intent).create().get();
        // With the switch off, a redelivered start returns START_NOT_STICKY and the service stops
        // itself.
        assertEquals(Service.START_NOT_STICKY, off.onStartCommand(intent, Service.START_FLAG_REDELIVERY, 2));
        assertTrue(shadowOf(off).isStoppedBySelf());
    }
}
