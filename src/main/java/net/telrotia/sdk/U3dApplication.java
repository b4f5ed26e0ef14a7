/*
 * Initialises WonAPI at application start, but only in the process whose name equals the package
 * name. It passes the WON_CLIENT_ID manifest meta-data value as the client id.
 */
package net.telrotia.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * u3d Application启动
 */
public class U3dApplication extends Application {

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }

        // Returned when the service is unavailable or no running process matches this pid; the
        // name check in onCreate then fails and initialisation is skipped.
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcessName = getCurrentProcessName();
        String packageName = getPackageName();
        // Only initialise in the main process
        if (currentProcessName.equals(packageName)) {
            String clientId = "";
            try {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // String.valueOf turns a present key with a null value into the text "null"; a
                    // missing package or missing meta-data leaves clientId as initialised.
                    clientId = String.valueOf(applicationInfo.metaData.get("WON_CLIENT_ID"));
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
            WonAPI.init(this, clientId);
        }
    }
}
