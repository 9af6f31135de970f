/*
 * Checks what start-up leaves behind: the two singletons, the lifecycle events through EventBus,
 * the single permission request and the ad SDK's init log line. beforeStart runs before the
 * activity is built, so the permission infos are registered by the time the activity asks for
 * permissions.
 */
package com.ralvenia.warx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.ralvenia.warx.fun.PermissionsCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The start, as the README runs it: application, activity, listeners, permissions, ad setup. */
public class AppStartTest extends AppTest {

    /** The host's part: Robolectric lacks the platform's definitions of these dangerous permissions. */
    @Override
    protected void beforeStart() {
        // Each permission is marked PROTECTION_DANGEROUS so that PermissionsCompat.isDangerous
        // accepts it; without these entries the lookup fails and no request is made.
        for (String name : new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    @Test
    public void appStartsAsAndroidStartsIt() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), GameApplication.instance);
        assertSame(activity, NPlayerActivity.instance);
        // containsAll ignores order and any extra messages, so other log lines don't break the
        // test.
        assertTrue(logs("EventBus").containsAll(Arrays.asList("init", "onAppCreate", "onCreate", "onStart", "onResume")));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code the start-up request is expected to carry.
        assertEquals(0x1000, request.requestCode);
        // The list keeps the manifest's order of requested permissions, because
        // requestAllPermissions filters that order without sorting it.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // The expected app id is read from the manifest meta-data, so the test follows whatever
        // value is configured there.
        String appId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("csj_app_id");
        // The first TTAdSdk log line must contain the app id.
        assertTrue(logs("TTAdSdk").get(0).contains("appId=" + appId));
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        // Granting every permission from the start-up request leaves requestAllPermissions nothing
        // to ask.
        shadowOf(activity.getApplication()).grantPermissions(atStart.requestedPermissions);
        PermissionsCompat.requestAllPermissions(activity, 0x1000);
        // assertSame shows that no new request object was recorded.
        assertSame(atStart, shadowOf(activity).getLastRequestedPermission());
    }
}
