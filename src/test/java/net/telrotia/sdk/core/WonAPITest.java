package net.telrotia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;
import net.telrotia.sdk.SafeBrowserActivity;
import net.telrotia.sdk.WonAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class WonAPITest {
    private Application app;
    private final List<String> answers = new ArrayList<>();
    private final Echo echo = answers::add;

    @Before
    public void setUp() throws Exception {
        Runs.setStatic(SdkManager.class, "instance", null);
        Runs.setStatic(CoreHandler.class, "token", null);
        Runs.setStatic(WonAPI.class, "sApi", null);
        app = Runs.app();
        app.onCreate();
        WonCore core = SdkManager.getInstance(app).session;
        waitFor(() -> core.handler != null);
    }

    /** The next activity the SDK starts. */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Shows the loading dialog, then opens the wallet page and plays its redirect. */
    private String playPage(String redirect) {
        Intent loading = nextStarted();
        assertEquals(DialogActivity.class.getName(), loading.getComponent().getClassName());
        Robolectric.buildActivity(DialogActivity.class, loading).setup();
        Intent page = nextStarted();
        Activity browser = Robolectric.buildActivity(SafeBrowserActivity.class, page).setup().get();
        WebView webView = browser.findViewById(R.id.safe_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        int seen = answers.size();
        waitFor(() -> answers.size() > seen);
        return page.getStringExtra("url");
    }

    @Test
    public void loginThroughWalletPageAnswersProfileAndSavesToken() throws Exception {
        WonAPI.login(app, echo, "email", "PHONE", "bogus");
        String url = playPage("wonsdk://sdk.wallet.example/login?code=200&open_id=u1&access_token=tok1&email=a@b.c");
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/v1/oauth2/authorize?scope=email,phone&client_id=won_client_example&"));
        JSONObject json = new JSONObject(answers.get(0));
        assertEquals(200, json.getInt("code"));
        assertEquals("tok1", json.getString("token"));
        assertEquals("u1", json.getString("open_id"));
        assertEquals("a@b.c", json.getString("email"));
        assertEquals("tok1", app.getSharedPreferences("won_client_example", 0).getString("token", null));
    }
}
