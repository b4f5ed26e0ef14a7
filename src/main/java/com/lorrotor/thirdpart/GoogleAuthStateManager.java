/*
 * Keeps one AuthState per process, loaded lazily from a private SharedPreferences file and written
 * back in full on every change. Each update reads the current state, lets AppAuth fold in the
 * response or error, and then stores it through replace. All methods are synchronized on the one
 * instance, so updates from different threads do not interleave.
 */
package com.lorrotor.thirdpart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Holds the one AuthState of the Google sign-in and keeps it in SharedPreferences as its JSON, so
 * the tokens outlive the process.
 */
public class GoogleAuthStateManager {
    private static final String TAG = "GoogleAuthStateManager";
    private static final String STORE_NAME = "GoogleAuthState";
    private static final String KEY_STATE = "state";

    private static GoogleAuthStateManager instance;

    private final SharedPreferences mPrefs;
    private AuthState mCurrent;

    private GoogleAuthStateManager(Context context) {
        mPrefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized GoogleAuthStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized AuthState getCurrent() {
        if (mCurrent == null) {
            // Assigned before parsing so that unreadable stored JSON leaves a fresh, empty state
            // instead of null. The bad entry stays stored until the next replace.
            mCurrent = new AuthState();
            String json = mPrefs.getString(KEY_STATE, null);
            if (json != null) {
                try {
                    mCurrent = AuthState.jsonDeserialize(json);
                } catch (JSONException ex) {
                    Log.w(TAG, "Failed to read the stored state, starting afresh", ex);
                }
            }
        }
        return mCurrent;
    }

    public synchronized AuthState replace(AuthState state) {
        // apply() writes in the background, but the in-memory state is updated at once, so later
        // getCurrent calls see it before the write lands.
        mPrefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
        mCurrent = state;
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(
            AuthorizationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        // Mutates the shared instance in place, so references returned earlier by getCurrent see
        // the change too.
        current.update(response, ex);
        return replace(current);
    }

    public synchronized AuthState updateAfterTokenResponse(
            TokenResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }
}
