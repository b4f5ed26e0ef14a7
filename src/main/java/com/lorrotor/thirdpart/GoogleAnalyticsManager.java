/*
 * Sends one Google Analytics screen view when an activity is created: applicationInit creates the
 * tracker and activityCreate names the screen and sends the hit, while the remaining hooks are
 * empty.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public  class GoogleAnalyticsManager implements IThirdPart {

    @Override
    public boolean isSupport() {
        // Reflection probe so the manager can be skipped when the analytics library is not linked.
        try {
            Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public void init(final Activity context) {
    }

    @Override
    public void applicationInit(Application context) {
        // Must run before activityCreate, which uses mTracker without a null check.
        mTracker = GoogleAnalytics.getInstance(context).newTracker("YOUR_GA_TRACKING_ID");
    }

    @Override
    public void applicationAttachBaseContext(Application context, Context base) {

    }


    private Tracker mTracker;
    @Override
    public void activityCreate(Activity context) {
        // The screen name is fixed, so each call reports a view of the same screen whichever
        // activity is passed in.
        mTracker.setScreenName("UnityActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void activityStart(Activity context) {

    }

    @Override
    public void activityResume(Activity context) {
    }

    @Override
    public void activityStop(Activity context) {

    }

    @Override
    public void activityRestart(Activity context) {

    }



    @Override
    public void activityPause(Activity context) {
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
