package com.lorrotor.thirdpart;

import android.app.Activity;

/**
 * The activity an abandoned Google sign-in returns to.
 */
public class GoogleAuthCancelActivity extends Activity {
}
