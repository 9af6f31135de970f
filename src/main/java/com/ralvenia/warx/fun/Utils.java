/*
 * Small platform helpers for permission prompts, the SIM operator, starting another app or this
 * one again, the clipboard, free storage and notch detection. Each method takes the Context or
 * Activity it needs instead of holding one. CheckPermission and copyTextToClipboard move their
 * work onto the main thread, while the other methods run on the caller's thread.
 * restartApplication starts the new task before it kills the process.
 */
package com.ralvenia.warx.fun;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowInsets;
import android.widget.Toast;

/**
 * Static helpers behind NAPI. The game's scripts call from a thread of their own, so work that
 * needs the UI thread is posted to it.
 */
public class Utils
{
    private static final String TAG = "Utils";
    /**
     * Request code for the single-permission requests made by CheckPermission; it comes back in
     * onRequestPermissionsResult and tells these answers apart from others.
     */
    private static final int CHECK_PERMISSION_CODE = 0x1001;

    /**
     * When permission is not granted, shows tip to the player and, when context is an Activity,
     * requests that permission with CHECK_PERMISSION_CODE. When granted, does nothing.
     */
    public static void CheckPermission(final Context context, final String permission, final String tip)
    {
        // The grant check runs on the caller's thread; only the denied case posts anything.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            return;
        Log.d(TAG, "CheckPermission " + permission);
        // The toast and the permission request are made inside the posted Runnable, on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
                // With a plain Context, such as the Application, only the tip is shown.
                if (context instanceof Activity)
                    ActivityCompat.requestPermissions((Activity) context, new String[] { permission }, CHECK_PERMISSION_CODE);
            }
        });
    }

    public static String getSimOperatorName(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports, without changing it.
        return tm.getSimOperatorName();
    }

    /**
     * Starts activity act of package pkg in a new task.
     */
    public static void jumpToApp(Activity activity, String pkg, String act)
    {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, act));
        // FLAG_ACTIVITY_NEW_TASK puts the other app in its own task rather than on this game's
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Starts the app's own launch intent in a new, cleared task, then ends this process.
     */
    public static void restartApplication(Activity activity)
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Together with NEW_TASK, CLEAR_TASK drops the activities already in that task, so the
        // launch activity starts fresh instead of on top of the old stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Killing the process right after startActivity throws away all static state, so the
        // relaunched app starts from scratch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void copyTextToClipboard(final Activity activity, final String text)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Both fetching the ClipboardManager and setting the clip happen on the UI thread.
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // "text" is the clip's label; the data is the plain string.
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    /**
     * The space available on external storage, in whole MB.
     */
    public static int GetDiskFreeSizeMB()
    {
        // Integer division rounds down: 5,368,709,120 usable bytes / 1,048,576 gives 5120, and
        // anything under 1 MB gives 0.
        return (int) (Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024));
    }

    /**
     * True when the window has a display cutout. Always false before API 28.
     */
    public static boolean hasNotch(Activity activity)
    {
        if (Build.VERSION.SDK_INT < 28)
            return false;
        // getRootWindowInsets is null until the decor view is attached, so a call made before the
        // window is shown returns false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
