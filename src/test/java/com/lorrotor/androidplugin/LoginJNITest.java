/*
 * Checks the order in which LoginJNI.GetLoginInfo finds its device-info JSON. It looks in the
 * SharedPreferences entry first, then in a hidden file named after the package on external
 * storage, and scans the device afresh only when both are gone. The first scan's JSON carries the
 * android id, the time zone and the screen width, and is written to both stores. Changing the
 * android id afterwards shows which source answered: a stored copy still says a1, a fresh scan
 * says a2.
 */
package com.lorrotor.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.TimeZone;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class LoginJNITest {
    @Test
    public void loginInfoComesFromPrefsElseTheFileElseAScan() throws Exception {
        Application app = Runs.app();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        Robolectric.buildActivity(UnityActivity.class).setup();
        SharedPreferences prefs = app.getSharedPreferences("LoginJNI_DEVICE_INFO", 0);
        File file = new File(Environment.getExternalStorageDirectory(), "." + app.getPackageName() + ".device_info");

        String first = LoginJNI.GetLoginInfo();
        JSONObject info = new JSONObject(first);
        assertEquals("a1", info.getString("android_id"));
        assertEquals(TimeZone.getDefault().getID(), info.getString("timeZone"));
        assertFalse(info.getString("screen_width").isEmpty());
        assertEquals(first, prefs.getString("LoginJNI_DEVICE_INFO", null));
        assertTrue(file.isFile());

        // From here on, any answer still holding a1 must have come from a stored copy.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a2");
        prefs.edit().clear().commit();
        assertEquals(first, LoginJNI.GetLoginInfo()); // from the file, back into prefs
        assertTrue(file.delete());
        assertEquals(first, LoginJNI.GetLoginInfo()); // from prefs
        prefs.edit().clear().commit();
        // With both stores gone the scan runs again and writes the file once more.
        assertEquals("a2", new JSONObject(LoginJNI.GetLoginInfo()).getString("android_id"));
        assertTrue(file.isFile());
    }
}
