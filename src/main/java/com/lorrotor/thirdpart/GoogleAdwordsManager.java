/*
 * Registers the Google AdWords conversion tracker as an IThirdPart whose only working hook is
 * isSupport; every lifecycle, login and purchase method is empty, so once registered it does
 * nothing.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public  class GoogleAdwordsManager implements IThirdPart {

    @Override
    public boolean isSupport() {
        // Looks up the conversion reporter class by name so the manager reports itself
        // unsupported, rather than failing, when that library is absent.
        try {
            Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");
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


    }
    @Override
    public void applicationAttachBaseContext(Application context, Context base) {

    }



    @Override
    public void activityCreate(Activity context) {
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

    /**
     * Unlike AdjustManager, moving the task to the back does not end the process here.
     */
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
