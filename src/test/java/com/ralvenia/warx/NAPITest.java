/*
 * Calls NAPI's static entry points against Robolectric shadows, one area per test: game events,
 * device id storage, device facts, permission prompts, APK install, starting other apps, restart,
 * the clipboard and the expansion-file check. Each test starts from the app AppTest has set up. It
 * adjusts the shadows (permissions, storage state, package info) before calling NAPI, then asserts
 * on what the shadows recorded.
 */
package com.ralvenia.warx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralvenia.warx.fun.EventBus;
import com.ralvenia.warx.fun.MessageEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NAPITest extends AppTest {

    @Test
    public void gameEventsReachTheListeners() {
        final List<Object[]> events = new ArrayList<>();
        MessageEvent recorder = new MessageEvent() {
            @Override
            public void update(String name, HashMap<String, Object> map) {
                events.add(new Object[] {name, map});
            }
        };
        // EventBus is a singleton, so the recorder is detached in finally; this keeps it out of
        // later tests even when a call throws.
        EventBus.getInstance().attach(recorder);
        try {
            // The payload is parsed into the map, and the nested units object stays a single
            // entry, so the map has two keys.
            NAPI.reportGEvent("battle", "{\"win\":true,\"units\":{\"tank\":2}}");
            // Text that isn't JSON still reaches the listener, with an empty map.
            NAPI.reportGEvent("chat", "not json");
        } finally {
            EventBus.getInstance().detach(recorder);
        }
        assertEquals("battle", events.get(0)[0]);
        HashMap<?, ?> map = (HashMap<?, ?>) events.get(0)[1];
        assertEquals(2, map.size());
        assertEquals(true, map.get("win"));
        assertEquals("chat", events.get(1)[0]);
        assertTrue(((HashMap<?, ?>) events.get(1)[1]).isEmpty());
    }

    @Test
    public void deviceIdIsKeptOnExternalStorageOrElseInPreferences() throws Exception {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Mounted storage plus both storage permissions allow the id to be kept on external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = NAPI.getDeviceId("s1");
        // The id is the prefix, an underscore and a generated part; a length above 3 rules out an
        // empty generated part.
        assertTrue(id.startsWith("s1_") && id.length() > 3);
        assertEquals(id, NAPI.getDeviceId("s1"));
        // The same id comes back after the preferences are cleared, so it is read back from
        // external storage.
        clearPreferences();
        assertEquals(id, NAPI.getDeviceId("s1"));

        // With storage denied and the preferences cleared, a new id is made and kept only in the
        // preferences.
        app.denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clearPreferences();
        String kept = NAPI.getDeviceId("s2");
        // substring(3) drops the three-character prefix, s1_ or s2_, so only the generated parts
        // are compared.
        assertNotEquals(id.substring(3), kept.substring(3));
        assertEquals(kept, NAPI.getDeviceId("s2"));

        // Both identifiers are expected to be null here.
        assertNull(NAPI.getImei());
        assertNull(NAPI.getMacAddress());

        // The disk refuses the preferences (here shared_prefs is a file): the lookup still answers.
        File prefs = new File(activity.getDataDir(), "shared_prefs");
        // Moving the directory aside and writing an empty file in its place makes saving
        // preferences fail.
        assertTrue(prefs.renameTo(new File(activity.getDataDir(), "shared_prefs.old")));
        write(prefs, "");
        clearPreferences();
        // Even so, a prefixed id is still returned.
        assertTrue(NAPI.getDeviceId("s3").startsWith("s3_"));
    }

    private void clearPreferences() {
        // commit writes synchronously, so the cleared state is on disk before the next lookup.
        activity.getSharedPreferences("warx_share", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void deviceFacts() {
        // The device version is the brand, model and product joined by underscores.
        assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT, NAPI.getDeviceVersion());
        assertTrue(NAPI.getTotalMemory() > 0);
        assertTrue(NAPI.getDiskFreeSizeMB() > 0);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        assertEquals("Carrier", NAPI.getSimOperatorName());
        assertEquals(activity.getCacheDir().getAbsolutePath(), NAPI.getCachePath());
        // Values come from the manifest meta-data, and a key that isn't there gives null.
        assertEquals("warx", NAPI.getMetaDataValue("csj_app_name"));
        assertNull(NAPI.getMetaDataValue("no_such_key"));
        assertFalse(NAPI.hasNotch());
    }

    @Test
    public void checkPermissionTipsAndAsksOnlyWhenDenied() {
        // With the permission granted nothing is posted, so there is no toast and no request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        NAPI.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, "wifi please");
        // idle runs anything posted to the main looper before the checks.
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        NAPI.checkPermission(Manifest.permission.READ_PHONE_STATE, "phone please");
        idle();
        assertEquals("phone please", ShadowToast.getTextOfLatestToast());
        // Only the denied permission is in the request.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void installAppAsksForUnknownSourcesThenOpensTheInstaller() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        write(apk, "");
        // With installs from unknown sources not yet allowed, installApp is expected to send the
        // player to the settings screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        assertTrue(NAPI.installApp(apk.getPath()));
        // The APK file is expected to be readable by everyone (rw-r--r--) after the call.
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // The settings screen is started for a result, with request code 10086.
        assertEquals(10086, settings.requestCode);

        // Once installs are allowed, install opens the installer directly.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        NAPI.install(apk.getPath());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The APK is shared as a content URI through the app's file provider under the cache path,
        // not as a file URI.
        assertEquals("content://com.ralvenia.warx.fileprovider/cache/update.apk", view.getDataString());
        // The standard MIME type for an APK.
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void openAnotherApp() {
        NAPI.jumpToApp("com.other.game", "com.other.game.MainActivity");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.other.game.MainActivity", jump.getComponent().getClassName());
        assertEquals("com.other.game", jump.getComponent().getPackageName());

        assertTrue(NAPI.joinQQGroup("12345"));
        // The data string ends with k=12345 in URL-encoded form.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3D12345"));
        // checkActivities(true) makes Robolectric fail any start that no activity can handle, so
        // the same call now returns false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(NAPI.joinQQGroup("12345"));
    }

    @Test
    public void restartStartsTheLauncherInAClearedTaskAndKillsTheProcess() {
        ShadowProcess.clearKilledProcesses();
        NAPI.restartApplication();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(NPlayerActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set while other flags may also be
        // present.
        assertEquals(flags, restart.getFlags() & flags);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void copyTextToClipboard() {
        NAPI.copyTextToClipboard("invite code 42");
        // The copy is posted to the UI thread, so idle runs it before the clipboard is read.
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void expansionFileMatchesItsMd5() throws Exception {
        // Adding an external obb directory gives getObbDir somewhere to point.
        ShadowEnvironment.addExternalDir("obb");
        assertNotNull(activity.getObbDir());
        // Named for versionCode 1 and the app's package, the same way ObbCheck builds the name.
        File obb = new File(activity.getObbDir(), "main.1.com.ralvenia.warx.obb");
        write(obb, "game data");
        // There is no obb_md5 in the meta-data yet, so the check fails even though the file
        // exists.
        assertFalse(NAPI.isExistObb());
        // %032x pads with leading zeros, so the hex string always has all 32 digits of an MD5.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("game data".getBytes())));
        // Writing into the package's internal meta-data makes the new value visible to later
        // lookups.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("obb_md5", md5);
        assertTrue(NAPI.isExistObb());
        // A missing file fails the check.
        obb.delete();
        assertFalse(NAPI.isExistObb());
        write(obb, "changed data");
        // Changed contents give a different digest, so the check fails.
        assertFalse(NAPI.isExistObb());
    }

    private static void write(File file, String text) throws Exception {
        // mkdirs creates any parent directories first, such as the obb directory.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
    }
}
