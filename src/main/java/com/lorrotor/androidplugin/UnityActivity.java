package com.lorrotor.androidplugin;

import android.content.Intent;
import android.os.Bundle;

import com.lorrotor.thirdpart.ThirdPartManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: starts the chat plug-in, then the third parties, and hands them every
 * lifecycle event.
 */
public class UnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First: GooglePlayManager builds its GameHelper only once the plug-in is initialised.
        UnityChatPlugin.init(this);
        ThirdPartManager.getInstance().init(this);
        ThirdPartManager.getInstance().activityCreate(this);
        LoginJNI.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ThirdPartManager.getInstance().activityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ThirdPartManager.getInstance().activityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThirdPartManager.getInstance().activityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThirdPartManager.getInstance().activityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThirdPartManager.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThirdPartManager.getInstance().activityDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPartManager.getInstance().activityNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdPartManager.getInstance().activityResult(this, requestCode, resultCode, data);
    }
}
