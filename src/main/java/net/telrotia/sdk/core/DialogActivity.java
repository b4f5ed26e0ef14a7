/*
 * Hosts the SDK's loading dialog in its own activity so it can appear from any context.
 * startLoading launches it with the text to show, onCreate builds a LoadingDialog tied to the
 * session's pending Echo, and dismissCurrent closes the newest instance. A static list tracks live
 * instances in creation order, and a static flag covers a hide that arrives before the launched
 * activity has been created.
 */
package net.telrotia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends Activity {

    /**
     * onCreate appends and onDestroy removes, so the last entry is the newest live instance.
     */
    private static List<DialogActivity> activities = new ArrayList<>();
    /** Set when a hide comes before the requested loading activity exists; it then finishes at once. */
    private static boolean hidePending;

    /**
     * Counts pauses since creation; onResume acts only after at least one pause, so the first
     * resume after creation leaves the dialog alone.
     */
    private int pauseCount;
    private DialogHolder dialog;

    /**
     * With no live instance, the hide is remembered for the next onCreate. Otherwise a showing
     * dialog is dismissed and its dismiss listener finishes the activity; if nothing is showing,
     * the activity is finished directly.
     */
    public static void dismissCurrent() {
        if (activities.isEmpty()) {
            hidePending = true;
            return;
        }
        DialogActivity activity = activities.get(activities.size() - 1);
        if (activity.dialog != null && activity.dialog.isShowing()) {
            DialogHolder tmp = activity.dialog;
            // The field is cleared before dismissing, so a second call takes the finish branch
            // instead of dismissing again.
            activity.dialog = null;
            tmp.dismiss();
        } else {
            activity.dialog = null;
            activity.finish();
        }
    }

    public static void startLoading(Context context, String loadingText) {
        // Clears an earlier pending hide so it cannot close this new request.
        hidePending = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, DialogActivity.class);
        intent.putExtra("loadingText", loadingText);
        // The new-task flag lets a non-activity context start this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Back presses are ignored, so the user cannot leave the loading screen that way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hidePending) {
            hidePending = false;
            finish();
            return;
        }
        // Registered only after the pending-hide check, so an instance that finishes at once never
        // enters the list.
        activities.add(this);
        WonCore session = SdkManager.getInstance(this).session;
        dialog = LoadingDialog.create(this, session, session.handler.pendingEcho, getIntent().getStringExtra("loadingText"));
        dialog.show();
        pauseCount = 0;
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pauseCount > 0) {
            // On return after a pause with an Echo still pending, the dialog is cancelled: the
            // cancel listener calls dispatchCallback, and since cancelling also dismisses, the
            // dismiss listener then runs recover and finishes the activity.
            if (dialog instanceof LoadingDialog) {
                WonCore session = SdkManager.getInstance(this).session;
                if (session != null && session.handler.pendingEcho != null) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        }
    }
}
