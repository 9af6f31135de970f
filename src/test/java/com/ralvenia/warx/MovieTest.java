/*
 * Drives the movie player through the main looper's clock. Every movie lasts 1000 ms, as set in
 * AppTest, and the splash started in onCreate is on screen when each test begins. Tests that play
 * their own movie first run the splash to its end and tap it away.
 */
package com.ralvenia.warx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class MovieTest extends AppTest {

    /**
     * Counts onEnd calls; method references to it serve as the EventListener.
     */
    private final AtomicInteger ends = new AtomicInteger();

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private void tapMovie() {
        // The movie view is added last, so it is the last child of the content view.
        content().getChildAt(content().getChildCount() - 1).performClick();
    }

    private static void play(long millis) {
        // Moves the looper clock forward by millis, running the media events that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashCannotBeSkippedAndStaysUntilATap() {
        // Two children: the activity's own view plus the splash.
        assertEquals(2, content().getChildCount());
        // The splash is not skippable, so this tap is ignored.
        tapMovie();
        assertTrue(NAPI.isMoviePlaying());
        play(1500);
        assertTrue(NAPI.isMoviePlaying());
        // After 1500 ms the splash has ended, but without autoClose it stays until it is tapped.
        assertEquals(2, content().getChildCount());
        tapMovie();
        assertFalse(NAPI.isMoviePlaying());
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void playMovieEndsOnceAndCloses() {
        play(1500);
        tapMovie();
        NAPI.playMovie("Logo.mp4", true, ends::incrementAndGet);
        assertTrue(NAPI.isMoviePlaying());
        // At 500 ms out of 1000 the movie is still running.
        play(500);
        assertEquals(0, ends.get());
        play(1000);
        assertEquals(1, ends.get());
        assertFalse(NAPI.isMoviePlaying());
        assertEquals(1, content().getChildCount());
        play(2000);
        // Another 2000 ms brings no second end, because ended guards end.
        assertEquals(1, ends.get());
    }

    @Test
    public void tapSkipsAndMissingMovieEndsAtOnce() {
        play(1500);
        tapMovie();
        // The tap below shows that this three-argument playMovie makes a skippable movie.
        NAPI.playMovie("Logo.mp4", false, ends::incrementAndGet);
        play(100);
        tapMovie();
        assertEquals(1, ends.get());
        // The tap ended the movie, but with autoClose false the view stays until the next tap.
        assertTrue(NAPI.isMoviePlaying());
        tapMovie();
        assertFalse(NAPI.isMoviePlaying());

        // The asset can't be opened, so the movie ends at once and autoClose removes its view.
        NAPI.playMovie("missing.mp4", true, ends::incrementAndGet);
        idle();
        assertEquals(2, ends.get());
        assertFalse(NAPI.isMoviePlaying());
        assertEquals(1, content().getChildCount());
    }
}
