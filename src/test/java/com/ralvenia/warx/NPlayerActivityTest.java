/*
 * Checks that each lifecycle and result callback of NPlayerActivity reaches EventBus. The test
 * drives the controller, calls the two result methods directly, then looks for each callback's
 * name in the EventBus log.
 */
package com.ralvenia.warx;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

public class NPlayerActivityTest extends AppTest {

    @Test
    public void lifecycleReachesTheListeners() {
        controller.pause().resume().stop().restart().newIntent(new Intent());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        // The empty arrays stand for a result that carries no permissions.
        activity.onRequestPermissionsResult(0x1000, new String[0], new int[0]);
        assertTrue(logs("EventBus").containsAll(Arrays.asList("onPause", "onResume", "onStop", "onRestart",
                "onNewIntent", "onActivityResult", "onRequestPermissionsResult")));
    }
}
