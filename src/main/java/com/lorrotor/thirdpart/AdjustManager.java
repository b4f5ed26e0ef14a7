/*
 * Plugs the Adjust attribution SDK into the IThirdPart lifecycle hooks. applicationInit builds a
 * production AdjustConfig and starts the SDK, activityResume and activityPause forward to Adjust's
 * session tracking, and isSupport reports whether the SDK classes are on the classpath. Most other
 * hooks are empty.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.lorrotor.androidplugin.UnityChatPlugin;

import java.util.ArrayList;

public class AdjustManager implements IThirdPart {

    @Override
    public boolean isSupport() {
        // Probes by reflection so the caller can skip this manager when the Adjust library is not
        // linked, instead of hitting a missing-class error later.
        try {
            Class.forName("com.adjust.sdk.Adjust");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void init(final Activity context) {
    }

    @Override
    public void applicationAttachBaseContext(Application context, Context base) {

    }

    @Override
    public void applicationInit(Application context) {
        UnityChatPlugin.getChannelName(context);
        adjust_app_token = "YOURADJTOKEN";
        // The SDK is started here, once per application start; the resume and pause calls below
        // report sessions to this started instance.
        AdjustConfig config = new AdjustConfig(context, adjust_app_token, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    public static String adjust_app_token = "YOURADJTOKEN";

    @Override
    public void activityCreate(Activity context) {
    }

    @Override
    public void activityStart(Activity context) {
    }

    @Override
    public void activityResume(Activity context) {
        Adjust.onResume();
    }

    @Override
    public void activityStop(Activity context) {

    }

    @Override
    public void activityRestart(Activity context) {

    }



    @Override
    public void activityPause(Activity context) {
        Adjust.onPause();
    }

    @Override
    public void activityNewIntent(Activity context,Intent intent) {
    }

    @Override
    public void activityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void activityDestroy(Activity context) {

    }

    @Override
    public void OnMoveTaskToBack() {
        Log.d("tttt","AdjustManager moveGameToBack");
        // Ends the whole process rather than only backgrounding it, so no later lifecycle hook of
        // any manager runs after this.
        System.exit(0);

    }

    public void OngetUserSummary(){}
    public void purchaseItem(String id, String currency, String token, String orderId, String price) {
    }
    public void login() {
    }
    public void autoBind(){
    }
    public void getItemPrice(ArrayList<String> itemIdList) {}
}
