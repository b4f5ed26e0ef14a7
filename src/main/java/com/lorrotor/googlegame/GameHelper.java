package com.lorrotor.googlegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in for the game activity. The user starts it; once signed in, the helper
 * disconnects on stop and connects again on start. The listener hears how each sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Activity activity;
    private GoogleApiClient client;
    private GameHelperListener listener;
    private boolean connectOnStart = true;

    /**
     * @param clients the Play services clients to use; Games is the only one.
     */
    public GameHelper(Activity activity, int clients) {
        this.activity = activity;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
        client = new GoogleApiClient(activity, this, this);
    }

    public void onStart(Activity activity) {
        if (connectOnStart && !client.isConnected()) {
            client.connect();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    /**
     * Sign-in opens no activity of its own, so no result is meant for the helper.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void signOut() {
        connectOnStart = false;
        client.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        connectOnStart = true;
        if (client.isConnected()) {
            listener.onSignInSucceeded();
        } else {
            client.connect();
        }
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "sign-in failed: " + result.getErrorCode());
        // Until the user asks again, starts do not retry.
        connectOnStart = false;
        listener.onSignInFailed();
    }
}
