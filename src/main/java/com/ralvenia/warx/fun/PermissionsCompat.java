/*
 * Collects the dangerous permissions that the manifest requests and that are not yet granted, and
 * asks for all of them at once. requestAllPermissions reads requestedPermissions from the package
 * info and filters each one through isDangerous and the current grant state. It then makes a
 * single request. isDangerous treats a permission the system can't describe as not dangerous, so
 * such a permission is never asked for.
 */
package com.ralvenia.warx.fun;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsCompat
{
    private static final String TAG = "PermissionsCompat";

    /**
     * Asks, in one request with requestCode, for every permission the manifest requests that is
     * dangerous and not yet granted. Asks nothing when there is none. The answer comes back
     * through the activity's onRequestPermissionsResult.
     */
    public static void requestAllPermissions(Activity activity, int requestCode)
    {
        PackageManager pm = activity.getPackageManager();
        List<String> missing = new ArrayList<String>();
        try
        {
            String[] requested = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest requests no permissions.
            if (requested != null)
                for (String permission : requested)
                    if (isDangerous(pm, permission) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                        missing.add(permission);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed package lookup leaves missing empty, so nothing is asked.
            e.printStackTrace();
        }
        Log.d(TAG, "requestAllPermissions " + missing);
        // The guard keeps a run in which everything is already granted from making a new request,
        // which grantedPermissionsAreNotAskedAgain checks.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    private static boolean isDangerous(PackageManager pm, String permission)
    {
        try
        {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // The mask keeps only the base level, so a dangerous permission that also carries flag
            // bits above the base still matches; normal or signature levels do not.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
