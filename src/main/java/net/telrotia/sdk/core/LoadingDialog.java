/*
 * Builds the loading dialog shown by DialogActivity and wires its close paths back into the
 * session. Cancelling reports to the pending Echo through dispatchCallback; every dismissal,
 * including the one that follows a cancel, runs recover and finishes the hosting activity.
 */
package net.telrotia.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;

public class LoadingDialog extends DialogHolder {

    protected LoadingDialog() {
        super();
    }

    /**
     * Inflates the loading layout, sets the text, and stores the dialog and weak session and Echo
     * references in a new holder; the caller must call show.
     */
    public static LoadingDialog create(final Activity activity, final WonCore session, Echo echo, String text) {
        final LoadingDialog holder = new LoadingDialog();

        View view = LayoutInflater.from(activity).inflate(R.layout.wonsdk_loading, null);

        ((TextView) view.findViewById(R.id.loading_text)).setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.setView(view).create();
        holder.dialog = dialog;
        holder.sessionRef = new WeakReference<>(session);
        holder.echoRef = new WeakReference<>(echo);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // If the session has been collected the cancel is dropped; the Echo passed on may
                // itself be null once its weak reference clears.
                WonCore current = holder.sessionRef.get();
                if (current != null) {
                    current.dispatchCallback(holder.echoRef.get());
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WonCore current = holder.sessionRef.get();
                if (current != null) {
                    current.recover(holder.echoRef.get());
                }
                // Finishing here is what removes DialogActivity after dismissCurrent dismisses the
                // dialog, and it happens even when the session is gone.
                activity.finish();
            }
        });
        return holder;
    }
}
