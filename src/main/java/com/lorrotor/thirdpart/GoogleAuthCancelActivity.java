package com.lorrotor.thirdpart;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity an abandoned Google sign-in returns to; it closes at once, back to the game.
 */
public class GoogleAuthCancelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
