/*
 * Drives the plug-in's Google sign-in under Robolectric against a local GoogleOAuthServer. setUp
 * installs a fake browser that offers a custom-tabs service, so AppAuth has somewhere to open the
 * page, and seeds GoogleAuthStateManager with a configuration built from that server's discovery
 * document. Each login test calls GoogleAccountLogin, then plays by hand the activities AppAuth
 * starts: AuthorizationManagementActivity, the browser page, RedirectUriReceiverActivity, then
 * either GoogleAuthCompletionActivity or GoogleAuthCancelActivity. It reads their intents from the
 * shadow application in the order they were started. Saved state is checked by clearing the
 * manager singleton so a fresh instance reads it back, and the last test covers the cookie-based
 * isLogin and doLogout.
 */
package com.lorrotor.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayerActivity;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.GoogleOAuthServer;
import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountLoginTest {
    /**
     * Intent action that AppAuth's browser matching looks for; the fake browser's service is
     * registered under it so the package counts as supporting custom tabs.
     */
    private static final String TABS = "android.support.customtabs.action.CustomTabsService";
    private Application app;
    private GoogleOAuthServer google;

    @Before
    public void setUp() throws Exception {
        app = Runs.app();
        // Port 0 leaves the port choice to the server, so tests reach it only through baseUrl()
        // and discovery().
        google = new GoogleOAuthServer(0);
        // A browser with a custom-tabs service for AppAuth to pick.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[] {new Signature("0a0b")};
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, "Browser");
        pm.addActivityIfNotPresent(page);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(page, view);
        ComponentName tabs = new ComponentName(browser.packageName, "Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter(TABS));
        // Binding for this action fails under Robolectric, so no custom-tabs session is connected,
        // while the package still qualifies as a custom-tabs browser.
        shadowOf(app).declareActionUnbindable(TABS);
        // Google's discovery can't be reached here: the stored configuration names the stand-in.
        Runs.setStatic(GoogleAuthStateManager.class, "instance", null);
        GoogleAuthStateManager.getInstance(app).replace(new AuthState(new AuthorizationServiceConfiguration(
                new AuthorizationServiceDiscovery(google.discovery()))));
    }

    @After
    public void tearDown() {
        // Stops the server so its port is freed between tests.
        google.stop();
    }

    @Test
    public void loginExchangesCodeFetchesUserinfoAndKeepsTokens() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The login starts AuthorizationManagementActivity first, and that activity starts the
        // browser page once it is set up, so the intents below are taken in that order.
        new GoogleAccountLogin().GoogleAccountLogin(game);
        ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        // The authorization URL must point at the local server's auth endpoint and carry the
        // plug-in's client id, scopes and login hint.
        assertTrue(page.toString(), page.toString().startsWith(google.baseUrl() + "/auth?"));
        assertEquals("123456789012-examplegame.apps.googleusercontent.com", page.getQueryParameter("client_id"));
        assertEquals("openid email profile", page.getQueryParameter("scope"));
        assertEquals("Examplegame", page.getQueryParameter("login_hint"));
        // The sign-in page redirects back with a code.
        String code = google.signIn(new JSONObject().put("sub", "1098765").put("name", "Ann"));
        // Builds what the browser would send back: the request's own redirect URI plus the code
        // and the same state, since AppAuth matches the state against the request it sent.
        Uri redirect = Uri.parse(page.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", code)
                .appendQueryParameter("state", page.getQueryParameter("state")).build();
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create();
        // Pausing, passing the receiver's intent as a new intent and resuming is how
        // AuthorizationManagementActivity learns of the redirect; it then starts the completion
        // activity.
        auth.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        Activity done = Robolectric.buildActivity(GoogleAuthCompletionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The code exchange and the user-info fetch finish asynchronously, so the log is read only
        // after the activity finishes.
        waitFor(done::isFinishing);
        assertTrue(ShadowLog.getLogsForTag("Completion").stream()
                .anyMatch(log -> log.msg.equals("loginSuccess, google_plus_id: 1098765")));
        // A new manager instance reads the state back, so the checks see what was saved and not
        // the old instance's memory.
        Runs.setStatic(GoogleAuthStateManager.class, "instance", null);
        AuthState stored = GoogleAuthStateManager.getInstance(app).getCurrent();
        assertTrue(stored.isAuthorized());
        assertTrue(stored.getAccessToken().startsWith("ya29."));
    }

    @Test
    public void closingTheSignInPageOpensTheCancelActivity() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        new GoogleAccountLogin().GoogleAccountLogin(game);
        ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(app).getNextStartedActivity(); // the sign-in page, closed with no redirect
        // Resuming with no new intent makes AuthorizationManagementActivity treat the flow as
        // cancelled, and its cancel intent reaches GoogleAuthCancelActivity with failed set to
        // true.
        auth.pause().resume();
        Intent cancel = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleAuthCancelActivity.class.getName(), cancel.getComponent().getClassName());
        assertTrue(cancel.getBooleanExtra("failed", false));
    }

    @Test
    public void errorRedirectEmptyIntentOrRefusedCodeStoresNoToken() {
        Uri denied = Uri.parse("com.lorrotor.cryptoage:/oauth2redirect?error=access_denied");
        // AppAuth turns the error redirect into an exception intent; the completion activity must
        // save the exception without calling the server.
        Robolectric.buildActivity(GoogleAuthCompletionActivity.class,
                AuthorizationException.fromOAuthRedirect(denied).toIntent()).setup();
        // Started with no extras and then recreated, the activity has neither a response nor an
        // exception to handle.
        Robolectric.buildActivity(GoogleAuthCompletionActivity.class).setup().recreate(); // e.g. turned before any user info
        AuthState state = GoogleAuthStateManager.getInstance(app).getCurrent();
        assertEquals("access_denied", state.getAuthorizationException().error);
        assertFalse(state.isAuthorized());
        assertNull(state.getAccessToken());
        // The server saw no request, so neither case tried a token exchange.
        assertTrue(google.requests.isEmpty());

        // A code the token endpoint refuses (used once already, or never issued).
        AuthorizationRequest request = new AuthorizationRequest.Builder(state.getAuthorizationServiceConfiguration(),
                "client", "code", Uri.parse("com.lorrotor.cryptoage:/oauth2redirect")).build();
        // signIn never issued this code, so the token endpoint refuses it and the saved state must
        // show invalid_grant and no access token.
        Robolectric.buildActivity(GoogleAuthCompletionActivity.class, new AuthorizationResponse.Builder(request)
                .setAuthorizationCode("4/used").build().toIntent()).setup();
        // The refused exchange returns asynchronously; polling until an exception is saved keeps
        // the checks from racing it.
        waitFor(() -> GoogleAuthStateManager.getInstance(app).getCurrent().getAuthorizationException() != null);
        assertEquals("invalid_grant", GoogleAuthStateManager.getInstance(app).getCurrent().getAuthorizationException().error);
        assertNull(GoogleAuthStateManager.getInstance(app).getCurrent().getAccessToken());
    }

    @Test
    public void isLoginReadsTheUgpidCookieAndLogoutClearsIt() {
        String site = "https://accounts.example/index.php";
        GoogleAccountLogin login = new GoogleAccountLogin();
        assertFalse(login.isLogin());
        // Once the UGPID cookie is set, isLogin copies its value into googlePlusID and writes a
        // LOCAL_UGPID cookie for the same site.
        CookieManager.getInstance().setCookie(site, "UGPID=abc123456");
        assertTrue(login.isLogin());
        assertEquals("abc123456", login.googlePlusID);
        assertTrue(CookieManager.getInstance().getCookie(site).contains("LOCAL_UGPID=abc123456"));
        // doLogout removes the site's cookies, so getCookie then finds none.
        login.doLogout();
        assertNull(CookieManager.getInstance().getCookie(site));
    }
}
