package com.ralvenia.warx.fun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class InstallUtil
{
    private Activity mAct;
    private String mPath;
    public static int UNKNOWN_CODE = 2018;

    public InstallUtil(Activity act, String path)
    {
        mAct = act;
        mPath = path;
    }

    /**
     * @param permission 权限
     * @param path 文件路径
     * 采用linux的chmod命令设置文件访问权限
     */
    public static boolean chmod(String permission, String path) throws IOException, InterruptedException
    {
        // The command is run directly, not through a shell; a true result means chmod exited with
        // status 0.
        String command = "chmod " + permission + " " + path;
        Runtime runtime = Runtime.getRuntime();
        Process proces = runtime.exec(command);
        return proces.waitFor() == 0;
    }

    /**
     * 启动程序安装界面
     */
    private void startInstall()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + mPath),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAct.startActivity(intent);
    }

    private void startInstallN()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(mPath);
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // FileProvider is declared with that authority or the file lies outside its configured
        // paths.
        Uri contentUri = FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".fileprovider",
                apkFile);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAct.startActivity(intent);
    }

    /**
     * 安装app的适配方法
     */
    private void startInstallO()
    {
        boolean installAllowed = mAct.getPackageManager().canRequestPackageInstalls();
        if (installAllowed)
        {
            startInstallN();
        }
        else
        {
            //跳转至"安装未知应用"权限界面，引导用户开启权限
            startInstallPermissionSettingActivity();
        }
    }

    /**
    * 开启安装未知来源权限
    */
    private void startInstallPermissionSettingActivity()
    {
        Uri packageURI = Uri.parse("package:" + mAct.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Nothing is installed in this case; only the settings screen opens, and its result comes
        // back to the activity with this request code.
        mAct.startActivityForResult(intent, 10086);
    }

    public void install() throws IOException, InterruptedException
    {
        // Readable by the installer, writable only by this app. The chmod result is not checked;
        // installation is attempted either way.
        chmod("644", mPath);
        if (Build.VERSION.SDK_INT >= 26)
        {
            startInstallO();
        }
        else if (Build.VERSION.SDK_INT >= 24)
        {
            startInstallN();
        }
        else
        {
            startInstall();
        }
    }
}
