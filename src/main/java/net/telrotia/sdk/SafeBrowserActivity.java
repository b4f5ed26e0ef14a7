/*
 * Hosts the browser. The layout is set before SafeBrowser is built so its view lookups succeed,
 * and the launching intent's url is loaded afterwards in onPostCreate.
 */
package net.telrotia.sdk;

import android.app.Activity;
import android.os.Bundle;

import net.telrotia.browser.SafeBrowser;

public class SafeBrowserActivity extends Activity {

    private SafeBrowser safeBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wonsdk_safe_browser);

        safeBrowser = new SafeBrowser(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        safeBrowser.loadUrlFromIntent(getIntent());
    }
}
