/*
 * Runs a Google sign-in through AppAuth in a Custom Tab and tracks login state through web
 * cookies. The entry method GoogleAccountLogin stores the activity, creates a single-thread
 * executor and loads the shared auth state and configuration. initializeAppAuth then picks or
 * fetches an authorization service configuration, and initializeClient hands off to the UI thread.
 * There, initializeAuthRequest builds the request and service, has the executor build the Custom
 * Tabs intent, waits on a latch for it and launches the request, while isLogin and loginSuccess
 * read and write a UGPID cookie and the dialog methods keep at most one progress dialog.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

public class GoogleAccountLogin {

    private GoogleLoginProcessDialog _progressDlg = null;
    private final static String EXTRA_FAILED = "failed";
    public Activity activity = null;
    public boolean isPageFinished = false;
    public String googlePlusID = "";
    public String googleName = "";
    private String strGoogleAccountLoginURL = "https://accounts.example/index.php?r=game/Google";

    static final String TAG = "tttt";

    // state objects
    private GoogleAuthStateManager mAuthStateManager;

    // configuration
    private GoogleAuthConfiguration mConfiguration;

    // authorization
    private AuthorizationService mAuthService;

    /**
     * Shared between the UI thread and the executor: the client ID and request are set before
     * warmUpBrowser reads them, and the intent is set on the executor before doAuth reads it.
     */
    private final AtomicReference<String> mClientId = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    /**
     * Counted down by warmUpBrowser once mAuthIntent holds a built intent; warmUpBrowser swaps in
     * a fresh latch on each call so doAuth never passes through a latch already opened by an
     * earlier attempt.
     */
    private CountDownLatch mAuthIntentLatch = new CountDownLatch(1);

    private BrowserMatcher mBrowserMatcher = AnyBrowserMatcher.INSTANCE;

    // executor thread for intent creation
    private ExecutorService mExecutor;

    private void doAuth() {
        try {
            // Blocks the calling thread, the UI thread when reached through initializeClient,
            // until the executor has built the Custom Tabs intent; if interrupted it goes on with
            // whatever mAuthIntent holds.
            mAuthIntentLatch.await();
        } catch (InterruptedException ie) {
            Log.w(TAG, "Interrupted while waiting for auth intent");
        }


        Intent completionIntent = new Intent(UnityPlayer.currentActivity, GoogleAuthCompletionActivity.class);
        Intent cancelIntent = new Intent(UnityPlayer.currentActivity, GoogleAuthCancelActivity.class);
        // The extra marks the cancel path as failed; CLEAR_TOP closes activities above an existing
        // instance of the cancel activity instead of stacking a new one.
        cancelIntent.putExtra(EXTRA_FAILED, true);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both PendingIntents use request code 0 but target different activity classes, so they
        // stay distinct; AppAuth starts the first when the flow returns a response and the second
        // when it is cancelled.
        mAuthService.performAuthorizationRequest(
                mAuthRequest.get(),
                PendingIntent.getActivity(UnityPlayer.currentActivity, 0, completionIntent, 0),
                PendingIntent.getActivity(UnityPlayer.currentActivity, 0, cancelIntent, 0),
                mAuthIntent.get());
        // The intent is built and the request launched: the executor has no more work.
        mExecutor.shutdown();
    }

    private String getLoginHint() {
        return "Examplegame";
    }

    private void initializeAuthRequest() {
        // Order matters: createAuthRequest needs the client ID and service configuration set
        // earlier, and warmUpBrowser reads both mAuthRequest and mAuthService.
        createAuthRequest(getLoginHint());
        mAuthService = createAuthorizationService();
        // WarmupBrowser uses the auth service, so it must be created first.
        warmUpBrowser();
        displayAuthOptions();
        doAuth();
    }

    private AuthorizationService createAuthorizationService() {
        Log.i(TAG, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setBrowserMatcher(mBrowserMatcher);
        builder.setConnectionBuilder(mConfiguration.getConnectionBuilder());

        return new AuthorizationService(
                activity,
                builder.build());
    }

    private void displayAuthOptions() {
        AuthState state = mAuthStateManager.getCurrent();
        AuthorizationServiceConfiguration config = state.getAuthorizationServiceConfiguration();

        String authEndpointStr;

        // discoveryDoc is set only when the configuration came from fetchFromIssuer; the
        // static-endpoint path in initializeAppAuth leaves it null.
        if (config.discoveryDoc != null) {
            authEndpointStr = "Discovered auth endpoint: \n";
        } else {
            authEndpointStr = "Static auth endpoint: \n";
        }
        authEndpointStr += config.authorizationEndpoint;
        Log.d("authEndpointStr", authEndpointStr);

        state.getLastRegistrationResponse();
        Log.d("clientIdStr", authEndpointStr);
    }

    /**
     * Starts the auth request with the statically configured client ID, if one is provided.
     */
    private void initializeClient() {
        // Without a static client ID nothing further happens: no request is built and no login
        // starts.
        if (mConfiguration.getClientId() != null) {
            Log.i(TAG, "Using static client ID: " + mConfiguration.getClientId());
            // use a statically configured client ID
            mClientId.set(mConfiguration.getClientId());
            // Posted to the UI thread because the request setup creates the service against the
            // activity and launches the browser; on the discovery path this method itself runs on
            // the executor.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeAuthRequest();
                }
            });
            return;
        }
    }

    private void initializeAppAuth() {
        Log.i(TAG, "Initializing AppAuth");

        // Three paths: reuse a configuration already held in the saved auth state, build one from
        // the static endpoints, or fetch the discovery document.
        if (mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration() != null) {
            // configuration is already created, skip to client initialization
            Log.i(TAG, "auth config already established");
            initializeClient();
            return;
        }

        // if we are not using discovery, build the authorization service configuration directly
        // from the static configuration values.
        if (mConfiguration.getDiscoveryUri() == null) {
            Log.i(TAG, "Creating auth config from res/raw/auth_config.json : " + mConfiguration.getDiscoveryUri());
            Log.d(TAG, "getAuthEndpointUri : " + mConfiguration.getAuthEndpointUri());
            Log.d(TAG, "getAuthEndpointUri : " + mConfiguration.getTokenEndpointUri());
            AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                    mConfiguration.getAuthEndpointUri(),
                    mConfiguration.getTokenEndpointUri());

            mAuthStateManager.replace(new AuthState(config));
            initializeClient();
            return;
        }

        // discover the authorization service configuration
                Log.i(TAG, "Retrieving OpenID discovery doc");
                // Asynchronous: the callback runs later, and on failure it only logs, so the login
                // flow stops there.
                AuthorizationServiceConfiguration.fetchFromIssuer(
                        Uri.parse("https://accounts.google.com"),
                        new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                            @Override
                            public void onFetchConfigurationCompleted(
                                    AuthorizationServiceConfiguration serviceConfiguration,
                                    AuthorizationException ex) {
                                if (ex != null) {
                                    Log.d(TAG,"Failed to retrieve configuration for " + ex);
                                } else {
                                    Log.d("serviceConfiguration",serviceConfiguration.toJsonString() );
                                    mAuthStateManager.replace(new AuthState(serviceConfiguration));
                                    // initializeClient goes to the executor, which then posts the
                                    // actual request setup back to the UI thread.
                                    mExecutor.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            initializeClient();
                                        }
                                    });}
                            }
                });
    }

    private void warmUpBrowser() {
        // Replaced before the task is queued so doAuth, called right after on the UI thread,
        // awaits this attempt's latch.
        mAuthIntentLatch = new CountDownLatch(1);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Warming up browser instance for auth request");
                Log.d("warmUpBrowser","jsonSerializeString" + mAuthRequest.get().jsonSerializeString());
                Log.d("warmUpBrowser","toUri" + mAuthRequest.get().toUri());
                CustomTabsIntent.Builder intentBuilder =
                        mAuthService.createCustomTabsIntentBuilder(mAuthRequest.get().toUri());
                mAuthIntent.set(intentBuilder.build());
                mAuthIntentLatch.countDown();
            }

        });
    }

    /**
     * Disposes the old service before creating a new one and clears the request and intent, so
     * both must be rebuilt before doAuth can use them.
     */
    private void recreateAuthorizationService() {
        if (mAuthService != null) {
            Log.i(TAG, "Discarding existing AuthService instance");
            mAuthService.dispose();
        }
        mAuthService = createAuthorizationService();
        mAuthRequest.set(null);
        mAuthIntent.set(null);
    }

    private void createAuthRequest(String loginHint) {
        Log.i(TAG, "Creating auth request for login hint: " + loginHint);
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                mClientId.get(),
                ResponseTypeValues.CODE,
                mConfiguration.getRedirectUri()).setScope(mConfiguration.getScope());
        // The hint is optional and skipped when null or empty; getLoginHint returns a fixed
        // non-empty value, so here it is always set.
        if (!TextUtils.isEmpty(loginHint)) {
            authRequestBuilder.setLoginHint(loginHint);
        }
        mAuthRequest.set(authRequestBuilder.build());
    }



    protected void GoogleAccountLogin(final Activity activity_) {
        activity = activity_;
        // A new single-thread executor on each call; doAuth shuts it down once the request is
        // launched, so each login attempt needs this method to run again.
        mExecutor = Executors.newSingleThreadExecutor();
        mAuthStateManager = GoogleAuthStateManager.getInstance(activity);
        mConfiguration = GoogleAuthConfiguration.getInstance(activity);
        initializeAppAuth();
    }

    public boolean isLogin() {
        Log.d("tttt", "isLogin");
        // Drops the query so the cookie lookup uses the bare page URL; the URL must contain "?",
        // or substring fails on index -1.
        int nIdx = strGoogleAccountLoginURL.indexOf("?");
        String urltmp = strGoogleAccountLoginURL.substring(0, nIdx);
        String cookie = CookieManager.getInstance().getCookie(urltmp);
        Log.d("tttt", "Login Cookie is: " + cookie);
        // Returns true only when a UGPID entry holds a value longer than 5 characters.
        if (cookie == null || cookie.contains("UGPID=") == false) {
            return false;
        }
        // Example: cookie "lang=en; UGPID=abc123" splits into "lang=en" and " UGPID=abc123"; the
        // second yields "abc123" after its first "=", six characters, so it is stored and true
        // returned. A value like "abc" is too short and the loop keeps looking.
        String[] cookies = Pattern.compile(";").split(cookie);
        for (String s : cookies) {
            if (s.contains("UGPID=")) {
                int iStart = s.indexOf("=") + 1;
                int iEnd = s.length();
                String strTmp = s.substring(iStart, iEnd);
                if (strTmp.length() > 5) {
                    googlePlusID = strTmp;
                    loginSuccess();
                    return true;
                }
            }
        }
        return false;
    }

    public void doLogout() {
        CookieManager mCookieManager = CookieManager.getInstance();
        // Clears every cookie in the WebView store, not only the login site's, so isLogin then
        // returns false.
        mCookieManager.removeAllCookie();
        Log.d("tttt", "Logout, clear all cookie");
    }

    public void debug() {
    }

    private void loginSuccess() {
        Log.d("tttt", "loginSuccess, google_plus_id: " + googlePlusID);
        int nIdx = strGoogleAccountLoginURL.indexOf("?");
        String urltmp = strGoogleAccountLoginURL.substring(0, nIdx);
        // Stores the ID under LOCAL_UGPID on the same bare URL with a far-future expiry, so it
        // outlives the session.
        String cookieToBeSet = "LOCAL_UGPID=" + googlePlusID + "; expires=Thu, 01-Jan-2170 00:00:01 GMT";
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setCookie(urltmp, cookieToBeSet);
    }

    protected void showProcessDlg() {
        // At most one dialog at a time; the dismiss listener clears the field so a later call can
        // show a new one.
        if (_progressDlg != null) {
            return;
        }
        _progressDlg = new GoogleLoginProcessDialog(activity);
        _progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _progressDlg = null;
            }
        });

        // Errors from show are swallowed; the field then stays set, so later calls return early
        // until removeProgressDlg clears it.
        try {_progressDlg.show();} catch (Throwable th) {}
    }

    protected void removeProgressDlg() {
        if (_progressDlg != null) {
            try {_progressDlg.dismiss();} catch (Throwable th) {}

            // Cleared even if dismiss threw, so the next showProcessDlg creates a fresh dialog.
            _progressDlg = null;
        }
    }

    protected void setProgressMessage(String msg) {
        if (_progressDlg != null) {
            _progressDlg.setMessage(msg);
        }
    }



}
