package com.lorrotor.thirdpart;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while the Google sign-in runs.
 */
public class GoogleLoginProcessDialog extends ProgressDialog {

    public GoogleLoginProcessDialog(Context context) {
        super(context);
    }
}
