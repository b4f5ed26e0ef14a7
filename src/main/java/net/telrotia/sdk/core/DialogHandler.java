/*
 * Runs all dialog work on the main looper, whatever thread asks for it. The public request methods
 * only post messages, and handleMessage sends them to the private show and dismiss helpers. The
 * loading UI is a DialogActivity started with a message, and the no-network notice is an
 * AlertDialog whose dismissal calls the request's callback with null. setContext lets each WonCore
 * call point the dialogs at the caller's latest Context. Any exception during handling is logged
 * and swallowed.
 */
package net.telrotia.sdk.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;

public class DialogHandler extends Handler {

    private WeakReference<Context> contextRef;
    WeakReference<WonCore> coreRef;

    DialogHandler(Context context, WonCore core) {
        super(Looper.getMainLooper());
        contextRef = new WeakReference<>(context);
        coreRef = new WeakReference<>(core);
    }

    /**
     * The context check only stops dismissal once the context is gone; dismissCurrent itself does
     * not use it.
     */
    private void dismissDialog() {
        Context context = contextRef.get();
        if (context != null) {
            DialogActivity.dismissCurrent();
        }
    }

    private void showLoadingDialog(String message) {
        Context context = contextRef.get();
        if (context != null) {
            DialogActivity.startLoading(context, message);
        }
    }

    /**
     * Any dismissal, including the OK button with its null listener, calls the callback with null,
     * so the caller always hears back once.
     */
    private void showNoNetworkDialog(final Echo echo) {
        Context context = contextRef.get();
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.wonsdk_no_network_title)
                    .setMessage(R.string.wonsdk_no_network_message)
                    .setPositiveButton(R.string.wonsdk_ok, null).create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        echo.echo(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.show();
        }
    }

    public void hideDialog() {
        Message.obtain(this, ActionType.HIDE_DIALOG.code, null).sendToTarget();
    }

    /**
     * Replaces the context used for later dialogs; messages already queued use whatever context is
     * current when they run.
     */
    void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void requestLoading(String message) {
        Message.obtain(this, ActionType.SHOW_LOADING_DIALOG.code, message).sendToTarget();
    }

    void requestNoNetwork(Echo echo) {
        Message.obtain(this, ActionType.SHOW_NO_NETWORK_DIALOG.code, echo).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            if (msg.what == ActionType.HIDE_DIALOG.code) {
                dismissDialog();
            } else if (msg.what == ActionType.SHOW_LOADING_DIALOG.code) {
                showLoadingDialog((String) msg.obj);
            } else if (msg.what == ActionType.SHOW_NO_NETWORK_DIALOG.code){
                showNoNetworkDialog((Echo) msg.obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
