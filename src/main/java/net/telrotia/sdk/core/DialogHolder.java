/*
 * Wraps an optional AlertDialog so callers can cancel, dismiss, show or query it without null
 * checks, and holds weak references to the session and Echo that subclass listeners use after the
 * dialog closes.
 */
package net.telrotia.sdk.core;

import android.app.AlertDialog;

import java.lang.ref.WeakReference;

import net.telrotia.sdk.Echo;

public class DialogHolder {

    protected AlertDialog dialog;

    /**
     * Weak so a lingering dialog does not keep the session or callback alive; listeners must cope
     * with a cleared reference.
     */
    protected WeakReference<WonCore> sessionRef;
    protected WeakReference<Echo> echoRef;

    protected DialogHolder() {
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        if (dialog == null) {
            return false;
        } else {
            return dialog.isShowing();
        }
    }
}
