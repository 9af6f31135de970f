/*
 * Checks that an extra set with GameApplication.addBuglyExtra ends up in a crash report. The test
 * posts an exception, then polls Bugly's report database until both the key and the value appear
 * or ten seconds have passed.
 */
package com.ralvenia.warx;

import static org.junit.Assert.*;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashExtrasTest extends AppTest {

    @Test
    public void crashReportsCarryTheExtras() throws Exception {
        GameApplication.addBuglyExtra("lastScene", "WorldMap-7f3a");
        CrashReport.postException(4, "GameError", "boom", "at Game.update(Game.cs:1)", null);
        // Bugly keeps the reports it makes in its own database in the app's data.
        File reports = activity.getDatabasePath("bugly_db_");
        long deadline = System.currentTimeMillis() + 10000;
        // Each round idles the main looper and also sleeps on the real clock, giving work on
        // either side a chance to finish.
        while (!stored(reports, "lastScene", "WorldMap-7f3a") && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(100);
        }
        assertTrue(stored(reports, "lastScene", "WorldMap-7f3a"));
    }

    private static boolean stored(File file, String key, String value) throws Exception {
        if (!file.exists()) return false;
        // ISO_8859_1 maps every byte to exactly one char, so the binary database reads without
        // decoding errors and ASCII text inside it stays searchable.
        String bytes = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // The key and the value are each found anywhere in the file, not checked as a pair.
        return bytes.contains(key) && bytes.contains(value);
    }
}
