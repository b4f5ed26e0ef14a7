/*
 * Completes an AppAuth sign-in with Google. On start it reads the authorization result or error
 * that the launching intent carries, records it in the shared GoogleAuthStateManager, and
 * exchanges the authorization code for tokens. It then fetches the user-info JSON on a background
 * executor and finishes. Both token callbacks update the state manager's current AuthState. The
 * user-info JSON sits in an AtomicReference because the executor thread writes it while lifecycle
 * methods read it. onCreate builds the callbacks, the executor and the AuthorizationService that
 * every later step uses, so it must have run first.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthCompletionActivity extends Activity {
    /**
     * Bundle key that carries the user-info JSON text across activity recreation;
     * onSaveInstanceState writes it and onCreate parses it back.
     */
    private static final String KEY_USER_INFO = "userInfo";
    private static final String TAG = "TokenActivity";

    private GoogleAuthStateManager mStateManager;
    private ExecutorService mExecutor;
    private AuthorizationService mAuthService;
    /**
     * Latest user-info response, or null when none has been fetched or the fetch failed.
     */
    private final AtomicReference<JSONObject> mUserInfoJson = new AtomicReference<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStateManager = GoogleAuthStateManager.getInstance(this);
        mExecutor = Executors.newSingleThreadExecutor();
        // Used for refresh-token requests: the new tokens or the error are only recorded in the
        // state manager, with no follow-up step.
        handleAccessToken = new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
                mStateManager.updateAfterTokenResponse(response, ex);
            }
        };

        // Used for the authorization-code exchange: after recording the result it checks
        // isAuthorized on the updated state and moves on to fetching user info only when that
        // check passes.
        handleCodeExchange = new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
                mStateManager.updateAfterTokenResponse(response, ex);

                if (!mStateManager.getCurrent().isAuthorized()) {
                    displayNotAuthorized("Authorization Code exchange failed"
                            + ((ex != null) ? ex.error : ""));
                } else {
                    fetchUserInfo();
                }
            }
        };

        // 当系统因为配置改变或系统回收而导致结束Activity
        // 呼叫onSaveInstanceState
        // 新的Activity会进入onCreate
        // 取得先前储存的登入资料

        GoogleAuthConfiguration configuration = GoogleAuthConfiguration.getInstance(this);

        // The service uses the configuration's connection builder for its HTTP traffic and is
        // released in onDestroy.
        mAuthService = new AuthorizationService(
                this,
                new AppAuthConfiguration.Builder()
                        .setConnectionBuilder(configuration.getConnectionBuilder())
                        .build());

        displayLoading("Restoring state...");


        // User info is restored only when a previous instance saved it; text that fails to parse
        // is logged and dropped, leaving the reference null.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_USER_INFO) != null) {
            try {
                mUserInfoJson.set(new JSONObject(savedInstanceState.getString(KEY_USER_INFO)));
            } catch (JSONException ex) {
                Log.e(TAG, "Failed to parse saved user info JSON, discarding", ex);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A shut-down executor rejects new tasks, so a fresh one replaces it before any user-info
        // fetch can be submitted.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        // 判斷此使用者是否已認證
        final AuthState current = mStateManager.getCurrent();
        // An already authorized state skips the intent entirely: no token request is made and the
        // stored tokens are only logged.
        if (current.isAuthorized()) {
            displayAuthorized();
            return;
        }

        // Each fromIntent call yields null when the intent does not carry that kind of result,
        // which gives the three cases handled below.
        AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException ex = AuthorizationException.fromIntent(getIntent());

        if (response != null || ex != null) {
            mStateManager.updateAfterAuthorization(response, ex);
        }

        // Only a response that carries an authorization code goes on to the token exchange; an
        // error goes to the not-authorized path, and neither means the activity was opened without
        // a flow result.
        if (response != null && response.authorizationCode != null) { //正確回應
            // 更新認證狀態
            mStateManager.updateAfterAuthorization(response, ex);
            exchangeAuthorizationCode(response);
        } else if (ex != null) {
            displayNotAuthorized("Authorization flow failed: " + ex.getMessage());
        } else { // response = null and ex = null
            displayNotAuthorized("No authorization state retained - reauthorization required");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        if (mUserInfoJson.get() != null) {
            // AtomicReference.toString gives the referenced object's string, so the JSON text is
            // what gets stored.
            state.putString(KEY_USER_INFO, mUserInfoJson.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the authorization service and interrupts any running user-info task through
        // shutdownNow.
        mAuthService.dispose();
        mExecutor.shutdownNow();
    }

    private void displayNotAuthorized(String s) {
    }

    private void displayLoading(String msg) {
    }

    // 取出登入成功後回應的Token
    private void displayAuthorized() {
        // Reads discoveryDoc directly, so this depends on the service configuration having been
        // built from a discovery document.
        AuthState state = mStateManager.getCurrent();
        Log.d("displayAuthorized","refresh token present: " + (state.getRefreshToken() != null));
        Log.d("displayAuthorized","id token present: " + (state.getIdToken() != null));
        Log.d("displayAuthorized","access token present: " + (state.getAccessToken() != null));
        Log.d("displayAuthorized",String.valueOf(state.getAccessTokenExpirationTime()));
        Log.d("displayAuthorized",state.getAuthorizationServiceConfiguration().discoveryDoc.getUserinfoEndpoint().toString());
        Log.d("displayAuthorized",mUserInfoJson.toString());
    }

    private void refreshAccessToken() {
        displayLoading("Refreshing access token");
        // The refresh request is built from the current AuthState and its result goes to
        // handleAccessToken.
        performTokenRequest(
                mStateManager.getCurrent().createTokenRefreshRequest(),
                handleAccessToken);
    }

    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        displayLoading("Exchanging authorization code");
        // The code-for-token request is built from the authorization response, and its result
        // arrives in handleCodeExchange.
        performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                handleCodeExchange);
    }

    /**
     * Both callbacks are assigned in onCreate, so performTokenRequest can only be reached after
     * that.
     */
    private AuthorizationService.TokenResponseCallback handleAccessToken;
    private AuthorizationService.TokenResponseCallback handleCodeExchange;

    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        // Client authentication comes from the current AuthState; an unsupported method abandons
        // the request and takes the not-authorized path instead.
        try {
            clientAuthentication = mStateManager.getCurrent().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Log.d(TAG, "Token request cannot be made, client authentication for the token "
                    + "endpoint could not be constructed (%s)", ex);
            displayNotAuthorized("Client authentication method is unsupported");
            return;
        }

        mAuthService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    private void fetchUserInfo() {
        displayLoading("Fetching user info");
        // performActionWithFreshTokens refreshes an expired access token first, then calls back
        // with the tokens or an error.
        mStateManager.getCurrent().performActionWithFreshTokens(
                mAuthService,
                new AuthState.AuthStateAction() {
                        @Override
                        public void execute(
                                String accessToken,
                                String idToken,
                                AuthorizationException ex) {
                            fetchUserInfo(accessToken, idToken, ex);
                        }
                        });
    }

    private void fetchUserInfo(String accessToken, String idToken, AuthorizationException ex) {
        // A token failure clears any earlier user info and still logs the stored tokens, without
        // making a network request.
        if (ex != null) {
            mUserInfoJson.set(null);
            displayAuthorized();
            Log.d("Completion", "Token refresh failed when fetching user info");
            return;
        }

        AuthorizationServiceDiscovery discovery =
                mStateManager.getCurrent()
                        .getAuthorizationServiceConfiguration().discoveryDoc;

        URL userInfoEndpoint;
        try {
            // The discovery endpoint is turned into a java.net.URL for HttpURLConnection; a
            // malformed value clears user info and stops here.
            userInfoEndpoint = new URL(discovery.getUserinfoEndpoint().toString());
        } catch (MalformedURLException urlEx) {
            Log.e(TAG, "Failed to construct user info endpoint URL", urlEx);
            mUserInfoJson.set(null);
            displayAuthorized();
            return;
        }

        // The network request runs on the single-thread executor, off the thread that delivered
        // the token callback.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn =
                            (HttpURLConnection) userInfoEndpoint.openConnection();
                    // The access token goes out as an OAuth bearer header, and a redirect response
                    // is not followed to another location.
                    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                    conn.setInstanceFollowRedirects(false);
                    // An error status makes getInputStream throw IOException, which is handled
                    // below.
                    String response = inputStream2String(conn.getInputStream());
                    conn.disconnect();
                    mUserInfoJson.set(new JSONObject(response));

                    // Reached only when the body parsed as JSON.
                    loginSuccess();
                } catch (IOException ioEx) {
                    Log.e(TAG, "Network error when querying userinfo endpoint", ioEx);
                } catch (JSONException jsonEx) {
                    Log.e(TAG, "Failed to parse userinfo response");
                }

                // Runs after a success and after a caught network or JSON failure alike, so in
                // each of those cases the activity finishes once the task ends.
                displayAuthorized();
                finish();
            }

        });
    }

    /**
     * Reads one byte at a time until read returns -1 and decodes the bytes with the platform
     * default charset; the stream is not closed here.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream bt = new ByteArrayOutputStream();
        int in;
        while ((in = is.read()) != -1) {
            bt.write(in);
        }
        return bt.toString();
    }

    private void loginSuccess() {
        String google_plus_id = null;
        String screen_name = null;

        // A missing "sub" or "name" key leaves that value null after its stack trace is printed;
        // only the "sub" value is logged.
        try {
            google_plus_id = mUserInfoJson.get().getString("sub");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            screen_name = mUserInfoJson.get().getString("name");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Completion", "loginSuccess, google_plus_id: " + google_plus_id);
    }

    // 登出
    private void signOut() {
        final AuthState currentState = mStateManager.getCurrent();

        // The new AuthState keeps the service configuration and the last registration response, if
        // there was one, but drops all tokens before it becomes the current state.
        final AuthState clearedState =
                new AuthState(currentState.getAuthorizationServiceConfiguration());
        if (currentState.getLastRegistrationResponse() != null) {
            clearedState.update(currentState.getLastRegistrationResponse());
        }
        mStateManager.replace(clearedState);
    }

}
