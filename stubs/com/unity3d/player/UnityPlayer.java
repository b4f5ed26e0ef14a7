// Stand-in for the Unity engine's Java side (the host program): holds the current activity and
// records each message sent to the game's scripts so that runs can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every UnitySendMessage call, oldest first, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
    }
}
