/*
 * Base for the Robolectric tests: every test gets a fresh app started through the real activity
 * lifecycle. startApp fixes the media durations, lets a subclass hook in through beforeStart, then
 * builds NPlayerActivity and runs its full setup. idle and logs let subclasses run the main looper
 * and read captured log messages.
 */
package com.ralvenia.warx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does: GameApplication from the manifest, then NPlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<NPlayerActivity> controller;
    protected NPlayerActivity activity;

    /** The host's part: every movie lasts one second (the splash plays in onCreate). */
    @Before
    public void startApp() {
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so a movie ends
        // after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Runs before setup, so anything registered here is already visible in onCreate.
        beforeStart();
        // setup() runs create, start, postCreate and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(NPlayerActivity.class).setup();
        activity = controller.get();
    }

    protected void beforeStart() {
    }

    protected static void idle() {
        // Runs everything already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message texts are kept, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }
}
