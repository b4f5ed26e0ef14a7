package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.lorrotor.androidplugin.ChatMessageManager;
import com.lorrotor.androidplugin.FriendsManager;
import com.lorrotor.androidplugin.UnityChatPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import Msg.nano.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting on the main looper, reading what reached Unity, resetting statics. */
public final class Runs {
    private Runs() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        return app;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The messages that reached UnitySendMessage for this method, oldest first. */
    public static List<String> unity(String method) {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    out.add(m[2]);
                }
            }
        }
        return out;
    }

    /** Waits for the next message for this method and returns it. */
    public static String nextUnity(String method) {
        int seen = unity(method).size();
        waitFor(() -> unity(method).size() > seen);
        return unity(method).get(seen);
    }

    /** Sets a static field, e.g. to clear a singleton that outlives a test in Robolectric's sandbox. */
    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The users as user_summary_list bytes, as Unity sends them. */
    public static byte[] users(Common.user_summary... list) {
        Common.user_summary_list users = new Common.user_summary_list();
        users.list = list;
        return MessageNano.toByteArray(users);
    }

    /** A fresh chat: no sessions, friends or Unity messages yet, and the plug-in started on the game's activity. */
    public static Activity freshChat() {
        setStatic(ChatMessageManager.class, "instance", null);
        setStatic(FriendsManager.class, "instance", null);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        app();
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityChatPlugin.init(activity);
        return activity;
    }
}
