/*
 * Checks that application start and UnityActivity lifecycle events reach the bundled third-party
 * SDKs. Startup is repeated after the static singletons of Adjust, WonAPI and SdkManager are
 * reset, so that onCreate runs its setup again. Building the activity must record exactly one
 * screen hit for UnityActivity on the analytics Tracker. Resume and pause are observed through
 * Adjust's state file changing on disk. Finally a Google Play Games sign-in is made and the
 * activity is stopped and restarted, which must send the player JSON to Unity again.
 */
package com.lorrotor.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.nextUnity;
import static testsupport.Runs.waitFor;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.lorrotor.thirdpart.ThirdPartManager;

import net.telrotia.sdk.R;
import net.telrotia.sdk.WonAPI;
import net.telrotia.sdk.core.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    /**
     * Returns null when the file can't be read, so Arrays.equals can compare the contents before
     * and after even while the file is missing.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void appStartAndActivityLifecycleReachTheThirdParties() throws Exception {
        Application app = Runs.app();
        assertTrue(app instanceof UnityApplication);
        // Robolectric started the app without INTERNET, which Adjust needs: start it again.
        Runs.setStatic(Adjust.class, "defaultInstance", null);
        Runs.setStatic(WonAPI.class, "sApi", null);
        Runs.setStatic(SdkManager.class, "instance", null);
        app.onCreate();
        // A non-null string shows that the SDK manager was set up again with the app's resources.
        assertNotNull(SdkManager.getString(R.string.wonsdk_authorized));
        assertTrue(Adjust.isEnabled());
        File adjustState = new File(app.getFilesDir(), "AdjustIoActivityState");

        int hits = Tracker.hits.size();
        ActivityController<UnityActivity> game = Robolectric.buildActivity(UnityActivity.class).setup();
        assertEquals(hits + 1, Tracker.hits.size());
        assertEquals("UnityActivity", Tracker.hits.get(hits).get("screenName"));
        waitFor(adjustState::exists); // resume started Adjust's session
        byte[] resumed = read(adjustState);
        // Lets the clock move on between resume and pause.
        Thread.sleep(10);
        game.pause();
        waitFor(() -> !Arrays.equals(resumed, read(adjustState))); // pause ended it for now

        // Once signed in, stop disconnects Play Games and start connects again.
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.PACKAGE;
        // Installs a Play services package so that the sign-in path finds the service present.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Games.setPlayer("p1", "Ann");
        ThirdPartManager.getInstance().login(ThirdPartManager.ThirdPart.GooglePlay);
        // Consumes the notification from the first sign-in, so the next read is the one caused by
        // the restart.
        nextUnity("notifyGooglePlayGameServiceLogin");
        game.stop().restart();
        String again = nextUnity("notifyGooglePlayGameServiceLogin");
        assertEquals("{\"playerId\":\"p1\",\"playerName\":\"Ann\"}", again);

        assertTrue(new File(UnityApplication.getImageCachePath()).isDirectory());
    }
}
