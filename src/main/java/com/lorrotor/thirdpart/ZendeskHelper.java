/*
 * Logs one fixed informational message under its own tag and does nothing else.
 */
package com.lorrotor.thirdpart;

import android.util.Log;

public class ZendeskHelper {
    public static void show() {
        Log.i("zenDesk", "=========hey, this is zenDesk message!!!==========");

    }
}
