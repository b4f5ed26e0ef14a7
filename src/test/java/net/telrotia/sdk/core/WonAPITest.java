/*
 * Tests the wallet SDK's WonAPI calls under Robolectric, collecting every reply an Echo delivers
 * in the answers list. setUp restarts the SDK when its SdkManager singleton still holds an earlier
 * test's application and clears the cached token. It then waits for the core session's handler,
 * because requests go through it. Most flows show a loading DialogActivity, then a
 * SafeBrowserActivity page whose WebViewClient is fed the wallet's redirect. The redirect is
 * broadcast to the app's own package, and the core turns it into a reply. Other tests cover an
 * installed wallet app, the busy answer to a second request, user info over HTTP, and the error
 * dialogs.
 */
package net.telrotia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayerActivity;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;
import net.telrotia.sdk.SafeBrowserActivity;
import net.telrotia.sdk.WonAPI;
import net.telrotia.sdk.WonReturnActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.WalletServer;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class WonAPITest {
    private Application app;
    private WonCore core;
    private final List<String> answers = new ArrayList<>();
    /**
     * Each reply is appended in arrival order, so tests can index answers by that order.
     */
    private final Echo echo = answers::add;

    @Before
    public void setUp() throws Exception {
        app = Runs.app();
        // CoreHandler keeps the token in a static field; clearing it stops one test's login from
        // answering a later getUserInfo.
        Runs.setStatic(CoreHandler.class, "token", null);
        // Robolectric creates a new Application for each test while static fields persist, so a
        // session bound to another context is stale.
        if (SdkManager.getInstance(app).session.getContext() != app) {
            // the SDK outlived the previous test's application: start it anew in this one
            Runs.setStatic(SdkManager.class, "instance", null);
            Runs.setStatic(WonAPI.class, "sApi", null);
            // Running the application's onCreate again starts the SDK against this test's
            // application.
            app.onCreate();
        }
        core = SdkManager.getInstance(app).session;
        // The core's handler appears asynchronously after startup, and requests reach the core
        // through it.
        waitFor(() -> core.handler != null);
    }

    /** The next activity the SDK starts. */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Polls because the SDK starts activities later, not inside the call that asked for them.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Shows the loading dialog, then opens the wallet page and plays its redirect; returns the page's URL. */
    private String playPage(String redirect) {
        Intent loading = nextStarted();
        assertEquals(DialogActivity.class.getName(), loading.getComponent().getClassName());
        // Setting up the loading activity comes before the page intent, which is read only after
        // it.
        Robolectric.buildActivity(DialogActivity.class, loading).setup();
        Intent page = nextStarted();
        Activity browser = Robolectric.buildActivity(SafeBrowserActivity.class, page).setup().get();
        WebView webView = browser.findViewById(R.id.safe_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast, which carries the redirect, must be addressed to the app's own
        // package.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        // Waits for one more reply than existed before the redirect, so each playPage call returns
        // after its own answer.
        int seen = answers.size();
        waitFor(() -> answers.size() > seen);
        return page.getStringExtra("url");
    }

    @Test
    public void loginThroughWalletPageAnswersProfileAndSavesToken() throws Exception {
        // The scopes are given in mixed case with one unknown value; the page URL shows them
        // lowercased, with the unknown one dropped.
        WonAPI.login(app, echo, "email", "PHONE", "bogus");
        // Once the handler holds this echo as pending, the login is registered, so the broadcast
        // that follows is judged against its state.
        waitFor(() -> core.handler.pendingEcho == echo);
        // a result whose state is not the one this login sent is ignored
        app.sendBroadcast(new Intent(ActionType.URL_ACTION.url).putExtra("url",
                "wonsdk://sdk.wallet.example/login?code=200&state=other_client&access_token=tok0"));
        String url = playPage("wonsdk://sdk.wallet.example/login?code=200&state=won_client_example&open_id=u1&access_token=tok1&email=a@b.c");
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/v1/oauth2/authorize?scope=email,phone&client_id=won_client_example&"));
        JSONObject json = new JSONObject(answers.get(0));
        assertEquals(200, json.getInt("code"));
        assertEquals("tok1", json.getString("token"));
        assertEquals("u1", json.getString("open_id"));
        // Exactly one answer means the broadcast with the other state produced none.
        assertEquals(1, answers.size());
        assertEquals("a@b.c", json.getString("email"));
        // The token is saved in preferences named after the client id, under the key token.
        assertEquals("tok1", app.getSharedPreferences("won_client_example", 0).getString("token", null));
    }

    @Test
    public void loginOpensInstalledWalletAppWhoseReturnAnswers() throws Exception {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "net.telrotia.wallet";
        // With the wallet package installed, login opens a wallet link instead of the browser
        // page.
        shadowOf(app.getPackageManager()).installPackage(wallet);
        WonAPI.login(app, echo, "email");
        Robolectric.buildActivity(DialogActivity.class, nextStarted()).setup();
        Intent link = nextStarted();
        assertEquals("won://www.telrotia.net/authorize?scope=email&client_id=won_client_example", link.getDataString());
        // The wallet app returns through WonReturnActivity with the same redirect form the page
        // uses, and creating it is enough to produce the answer.
        Robolectric.buildActivity(WonReturnActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("wonsdk://sdk.wallet.example/login?code=200&state=won_client_example&open_id=u2&access_token=tok2"))).create();
        waitFor(() -> answers.size() == 1);
        assertEquals("tok2", new JSONObject(answers.get(0)).getString("token"));
    }

    @Test
    public void loadingHiddenBeforeItsActivityIsCreatedFinishesIt() {
        // Starts with an empty list of live dialog activities, so the hide request finds none to
        // close.
        Runs.setStatic(DialogActivity.class, "activities", new ArrayList<DialogActivity>());
        core.dialogHandler.requestLoading("Authorizing");
        // A hide that comes before the activity exists is not lost: the activity created
        // afterwards finishes itself at once.
        core.dialogHandler.hideDialog();
        assertTrue(Robolectric.buildActivity(DialogActivity.class, nextStarted()).setup().get().isFinishing());
    }

    @Test
    public void payBalanceAndAuthUserAnswerFromTheirPages() throws Exception {
        WonAPI.pay(app, "tx9", "m9", "s9", echo);
        String url = playPage("wonsdk://sdk.wallet.example/pay?code=200&tx_id=tx9&mesh=m9&sig=s9");
        assertTrue(url, url.contains("/v1/payments/payment2?tx_id=tx9&client_id=won_client_example&mesh=m9&sign=s9"));
        WonAPI.getBalance(app, "u1", "WON", echo);
        url = playPage("wonsdk://sdk.wallet.example/getbalance?mesh=m8&sig=s8");
        assertTrue(url, url.contains("/v1/payments/funds?app_uid=u1&currency=WON"));
        WonAPI.authUser(app, "t7", "u1", "a b", "m7", "s7", echo);
        url = playPage("wonsdk://sdk.wallet.example/authuser?code=200&trans_id=t7&mesh=m7&sig=s7");
        // The space in the description is form-encoded as a plus in the page URL.
        assertTrue(url, url.contains("/v1/payments/security_check?trans_id=t7&app_uid=u1&desc=a+b"));
        // Answers arrive in request order, each carrying the mesh and sign from its redirect; the
        // balance redirect has no code, yet its answer is 200.
        assertEquals("{\"code\":200,\"msg\":\"Paid\",\"order\":\"tx9\",\"mesh\":\"m9\",\"sign\":\"s9\"}", answers.get(0));
        assertEquals("{\"code\":200,\"msg\":\"Balance received\",\"mesh\":\"m8\",\"sign\":\"s8\"}", answers.get(1));
        assertEquals("{\"code\":200,\"msg\":\"User authorized\",\"trans_id\":\"t7\",\"mesh\":\"m7\",\"sign\":\"s7\"}", answers.get(2));
    }

    @Test
    public void withoutNetworkTheDialogAnswersUnityWithEmpty() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // With no active network the SDK shows the No network dialog instead of opening the page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WonAPI.login_u3d(game, new String[]{"email"});
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network", shadowOf(dialog).getTitle());
        dialog.dismiss();
        // Dismissing the dialog sends an empty string to wonsdk_login on the Unity side.
        assertEquals("", Runs.nextUnity("wonsdk_login"));
    }

    @Test
    public void secondRequestIsBusyUntilThePendingOneRecovers() throws Exception {
        Echo first = answers::add;
        WonAPI.login(app, first, "email");
        // This login comes while the first is still pending, so it is answered at once with 429.
        WonAPI.login(app, echo, "email");
        waitFor(() -> answers.size() == 1);
        assertEquals(429, new JSONObject(answers.get(0)).getInt("code"));
        core.recover(echo); // not the pending echo: ignored
        WonAPI.getBalance(app, "u1", "WON", echo);
        waitFor(() -> answers.size() == 2);
        assertEquals(429, new JSONObject(answers.get(1)).getInt("code"));
        // Recovering with the pending echo frees the core, so the next request becomes pending
        // instead of busy.
        core.recover(first);
        WonAPI.getBalance(app, "u1", "WON", echo);
        waitFor(() -> core.handler.pendingEcho == echo);
    }

    @Test
    public void getUserInfoPostsTheSavedTokenAndMapsErrors() throws Exception {
        // The server listens on the same port that the page URLs in the other tests use.
        WalletServer server = new WalletServer(8765);
        try {
            server.addUser("tok5", new JSONObject("{\"open_id\":\"u5\",\"nick_name\":\"Kim\"}"));
            app.getSharedPreferences("won_client_example", 0).edit().putString("token", "tok5").commit();
            // Three calls: one with the saved token, one with an explicit unknown token, and one
            // with no token after both the static cache and the preferences are cleared.
            WonAPI.getUserInfo(app, echo);
            WonAPI.getUserInfo(app, "unknown", echo);
            Runs.setStatic(CoreHandler.class, "token", null);
            app.getSharedPreferences("won_client_example", 0).edit().clear().commit();
            WonAPI.getUserInfo(app, echo);
            // The checks below search the list instead of indexing it, so they do not depend on
            // the order of the three replies.
            waitFor(() -> answers.size() == 3);
        } finally {
            server.stop();
        }
        assertTrue(answers.contains("{\"code\":200,\"msg\":\"Authorized\",\"open_id\":\"u5\",\"nick_name\":\"Kim\"}"));
        // The unknown token is answered with code 501 as a string and the server's message.
        JSONObject refused = new JSONObject(answers.stream().filter(a -> a != null && a.contains("501")).findFirst().get());
        assertEquals("501", refused.getString("code"));
        assertEquals("access_token is invalid", refused.getString("msg"));
        // With no token anywhere, the echo receives null instead of a JSON error.
        assertTrue(answers.contains(null));
    }

    @Test
    public void mainFrameHttpErrorShowsServerErrorDialog() {
        Activity browser = Robolectric.buildActivity(SafeBrowserActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:8765/v1/oauth2/authorize")).setup().get();
        WebView webView = browser.findViewById(R.id.safe_webview);
        // The request reports itself as main-frame, the case that must raise the Server error
        // dialog.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(webView.getUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, null);
        assertEquals("Server error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The page stays open behind the dialog instead of finishing.
        assertFalse(browser.isFinishing());
    }
}
