/*
 * Produces a JSON string describing the device and keeps it stable across calls by storing it both
 * in shared preferences and in a dot-prefixed file under external storage. init must run first,
 * because every other method reads the activity and the file path that init sets. GetLoginInfo
 * tries the preference, then the file, then builds fresh values, and writes the result back to the
 * stores that lacked it.
 */
package com.lorrotor.androidplugin;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zendesk.util.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.TimeZone;

public class LoginJNI {
    static UnityActivity activity;
    static String deviceInfoPath = "";
    static String PrefID = "LoginJNI_DEVICE_INFO";
    static String TAG = "LoginJNI";

    public static void init(UnityActivity curActivity)
    {
        activity = curActivity;
        // For a package named a.b the path becomes ".a.b.device_info", resolved relative to the
        // external storage root.
        deviceInfoPath = String.format(".%s.device_info", activity.getApplicationInfo().packageName);
    }

    /**
     * The preference takes priority over the file. A value found only in the file is copied into
     * the preference so later calls skip external storage. A freshly built value is written to
     * both stores.
     */
    public static String GetLoginInfo()
    {
        String pref = readPref();

        if(!StringUtils.isEmpty(pref)) {
            return pref;
        }

        String file = readFile(deviceInfoPath);
        if(!StringUtils.isEmpty(file)) {
            writePref(file);
            return file;
        }

        String dvc  = genRealDeviceInfo();
        if(!StringUtils.isEmpty(dvc)) {
            writeFile(deviceInfoPath, dvc);
            writePref(dvc);
            return dvc;
        }

        Log.e(TAG, "Cannot make deviceInfo!!");
        return "{}";
    }

    /**
     * Each hardware probe has its own try block, so a failing source leaves only its own field
     * empty. A null android_id or device id is written as the text null by String.format.
     */
    private static String genRealDeviceInfo()
    {
        ContentResolver cr = activity.getContentResolver();
        String android_id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        String timeZone = TimeZone.getDefault().getID();

        String screen_density = "", screen_width = "", screen_height = "";

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


            screen_density = metrics.densityDpi + "";
            screen_width = metrics.widthPixels + "";
            screen_height = metrics.heightPixels + "";
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        String ram = "";
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is the total RAM in bytes, stored here as a decimal string.
            ram = mi.totalMem + "";
        }catch (Throwable e)
        {
            e.printStackTrace();
        }

        return String.format("{\"android_id\":\"%s\",\"imei\":\"%s\",\"timeZone\":\"%s\",\"screen_density\":\"%s\",\"screen_width\":\"%s\",\"screen_height\":\"%s\",\"ram\":\"%s\"}",
            android_id, imei, timeZone, screen_density, screen_width, screen_height, ram);
    }

    private static String readPref()
    {
        // The same PrefID serves as both the prefs file name and the key.
        SharedPreferences pref = activity.getSharedPreferences(PrefID, Context.MODE_PRIVATE);
        // An empty string means nothing has been stored yet, which sends GetLoginInfo on to the
        // file.
        return pref.getString(PrefID, "");
    }

    private static void writePref(String info)
    {
        SharedPreferences pref = activity.getSharedPreferences(PrefID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PrefID, info);
        // commit writes synchronously, so the value is persisted before GetLoginInfo returns.
        editor.commit();
    }

    /**
     * Returns an empty string when storage is not mounted, the path is missing or is not a regular
     * file, or reading fails.
     */
    private static String readFile(String path)
    {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Log.e(TAG, "Externel Storage is not Mouted!!!!!");
            return "";
        }

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if(!file.exists())
        {
            return "";
        }

        if(!file.isFile())
        {
            return "";
        }

        String value = "";
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // readUTF reads the single length-prefixed string that writeFile's writeUTF produces.
            value = raf.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    private static void writeFile(String path, String info)
    {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Log.e(TAG, "Externel Storage is not Mouted!!!!!");
            return;
        }

        try {
            File file = new File(Environment.getExternalStorageDirectory(), path);
            // Mode rw writes from offset zero without truncating. Any trailing bytes left by an
            // older, longer value sit after the new length-prefixed string, and readFile never
            // reads them.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.writeUTF(info);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
