/*
 * Loads the Google sign-in settings once per process from a raw JSON resource and serves them to
 * the AppAuth flow. Each getter reads one key, and a missing or empty key comes back as null
 * rather than as an empty string. getConnectionBuilder uses the https_required flag to pick the
 * connections AppAuth opens.
 */
package com.lorrotor.thirdpart;

import android.content.Context;
import android.net.Uri;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google sign-in settings from res/raw/auth_config.json: client ID, redirect URI, scope,
 * discovery URI, the static endpoints, and whether connections must use https.
 */
public class GoogleAuthConfiguration {
    private static GoogleAuthConfiguration instance;

    private final JSONObject mConfig;

    private GoogleAuthConfiguration(Context context) {
        // The resource is looked up by name, so no generated R class is needed.
        int id = context.getResources().getIdentifier("auth_config", "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            mConfig = new JSONObject(GoogleAuthCompletionActivity.inputStream2String(in));
        } catch (IOException | JSONException ex) {
            // Unreadable or malformed JSON fails on the first getInstance call, not later inside a
            // getter.
            throw new IllegalStateException("Unable to read res/raw/auth_config.json", ex);
        }
    }

    public static synchronized GoogleAuthConfiguration getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an activity. The JSON
            // is read once and kept until the process ends.
            instance = new GoogleAuthConfiguration(context.getApplicationContext());
        }
        return instance;
    }

    public String getClientId() {
        return getString("client_id");
    }

    public Uri getRedirectUri() {
        return getUri("redirect_uri");
    }

    public String getScope() {
        return getString("authorization_scope");
    }

    public Uri getDiscoveryUri() {
        return getUri("discovery_uri");
    }

    public Uri getAuthEndpointUri() {
        return getUri("authorization_endpoint_uri");
    }

    public Uri getTokenEndpointUri() {
        return getUri("token_endpoint_uri");
    }

    /** AppAuth's builder only opens https; without https_required any URL is opened. */
    public ConnectionBuilder getConnectionBuilder() {
        // A missing flag counts as true.
        if (mConfig.optBoolean("https_required", true)) {
            return DefaultConnectionBuilder.INSTANCE;
        }
        return new ConnectionBuilder() {
            @Override
            public HttpURLConnection openConnection(Uri uri) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                // Allows 15 s to connect and 10 s to read; redirects are returned to the caller
                // rather than followed.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(false);
                return conn;
            }
        };
    }

    private String getString(String key) {
        String value = mConfig.optString(key);
        // optString gives "" for a missing key, so a missing key and an empty value both map to
        // null.
        return value.isEmpty() ? null : value;
    }

    private Uri getUri(String key) {
        String value = getString(key);
        // Null passes through, so callers of the URI getters must handle an unset URI.
        return value == null ? null : Uri.parse(value);
    }
}
