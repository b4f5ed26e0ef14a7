package net.telrotia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.telrotia.sdk.core.ActionType;

/**
 * Opened by the wallet app through the wonsdk:// redirect_uri; hands the URL to WonCore.
 */
public class WonReturnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            Intent intent = new Intent(ActionType.URL_ACTION2.url);
            intent.setPackage(getPackageName());
            intent.putExtra("url", getIntent().getData().toString());
            sendBroadcast(intent);
        }
        finish();
    }
}
