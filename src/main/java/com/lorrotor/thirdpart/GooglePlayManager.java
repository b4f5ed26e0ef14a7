/*
 * Connects Google Play Games sign-in and Google Play billing to the host activity's lifecycle for
 * a Unity game, as an IThirdPart adapter that also listens for GameHelper sign-in events.
 * activityCreate builds the GameHelper only once UnityChatPlugin is initialised, and the lifecycle
 * forwarders do nothing while it is null. Sign-in results reach Unity through
 * notifyGooglePlayGameServiceLogin. getItemPrice initialises the billing singleton and caches SKU
 * ids, which autoBind later passes to getSkuDetail.
 */
package com.lorrotor.thirdpart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.lorrotor.androidplugin.UnityChatPlugin;
import com.lorrotor.bill.PaymentManagerGooglePlay;
import com.lorrotor.googlegame.GameHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayManager  implements IThirdPart, GameHelper.GameHelperListener {
    private GameHelper mHelper;
    /**
     * SKU ids cached by getItemPrice and handed to the billing manager in autoBind; if
     * getItemPrice has not run, an empty list is passed.
     */
    private ArrayList<String> cacheItemList = new ArrayList<>();

    @Override
    public boolean isSupport() {
        try {
            // Support is detected by loading the Play services availability class by name, so a
            // build without that library reports false instead of failing.
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void init(Activity activity) {
    }

    @Override
    public void activityCreate(Activity activity) {
        // No GameHelper is created until the Unity chat plugin is initialised, and the lifecycle
        // methods below that test mHelper for null then skip their work.
        if (!UnityChatPlugin.isInit()) {
            return;
        }
        mHelper = new GameHelper(activity, 1);
        mHelper.setConnectOnStart(false);
        // Registers this object as the listener, so the GameHelper calls onSignInSucceeded or
        // onSignInFailed here.
        mHelper.setup(this);

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS)
        {
        }
    }

    @Override
    public void applicationInit(Application app) {

    }

    @Override
    public void applicationAttachBaseContext(Application app, Context context) {

    }

    @Override
    public void activityPause(Activity activity) {

    }

    @Override
    public void activityResume(Activity activity) {

    }

    @Override
    public void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results go to the GameHelper and to the billing singleton only after activityCreate has
        // made the helper; before that, billing results are dropped as well.
        if (mHelper == null) {
            return;
        }
        mHelper.onActivityResult(requestCode, resultCode, data);
        PaymentManagerGooglePlay.getSingleton().onActivityResult(  requestCode, resultCode, data);
    }

    @Override
    public void activityStart(Activity activity) {
        if (mHelper == null) {
            return;
        }
        mHelper.onStart(activity);
    }

    @Override
    public void activityStop(Activity activity) {
        if (mHelper == null) {
            return;
        }
        mHelper.onStop();
    }

    @Override
    public void activityRestart(Activity activity) {

    }

    @Override
    public void activityDestroy(Activity activity) {
        // Disposes the billing singleton when the activity is destroyed; the GameHelper is not
        // touched.
        PaymentManagerGooglePlay.getSingleton().dispose();
    }

    @Override
    public void activityNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onSignInFailed() {
        // An empty id and name tell Unity that sign-in failed; the same pair is sent when Play
        // services are unavailable.
        UnityChatPlugin.notifyGooglePlayGameServiceLogin("", "");
    }

    @Override
    public void OngetUserSummary() {
    }

    @Override
    public void onSignInSucceeded() {
        // The current player's id and display name are read through the helper's API client and
        // passed to Unity.
        UnityChatPlugin.notifyGooglePlayGameServiceLogin(Games.Players.getCurrentPlayerId(mHelper.getApiClient()), Games.Players.getCurrentPlayer(mHelper.getApiClient()).getDisplayName());
    }

    @Override
    public void OnMoveTaskToBack() {
        Log.d("tttt", "GooglePlay moveGameToBack");
        // Finishes the Unity activity and then ends the whole process with System.exit(0).
        UnityPlayer.currentActivity.finish();

        System.exit(0);
    }


    @Override
    public void login() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        if (result == ConnectionResult.SUCCESS)
        {
            // Requires activityCreate to have built mHelper; an existing session is signed out
            // first, so a new user-initiated sign-in always follows.
            if(mHelper.isSignedIn()){
                mHelper.signOut();
            }
            mHelper.beginUserInitiatedSignIn();
        } else {
            UnityChatPlugin.notifyGooglePlayGameServiceLogin("", "");
        }
    }

    @Override
    public void autoBind() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        if (result == ConnectionResult.SUCCESS)
        {
            // Unlike login, this starts sign-in without signing out first, and the SKU detail
            // request below runs whether or not Play services are available.
            mHelper.beginUserInitiatedSignIn();
        } else {
            UnityChatPlugin.notifyGooglePlayGameServiceLogin("","");
        }
        Log.d("tttt","autoBind google");

        PaymentManagerGooglePlay.getSingleton().getSkuDetail(cacheItemList);
    }

    @Override
    public void purchaseItem(String orderID, String uin, String pmc, String serverId, String itemId) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

        // When Play services are unavailable the purchase is skipped and nothing is reported back
        // to Unity.
        if (result != ConnectionResult.SUCCESS)
        {
            return;
        }

        try {
            JSONObject extraData = new JSONObject();
            // orderID (the product id) is stored under "uin", uin under "serverId", and pmc under
            // "transactionType"; serverId and itemId are not sent.
            extraData.put("uin", orderID);
            extraData.put("serverId", uin);
            extraData.put("transactionType", pmc);

            // If building the JSON throws, the exception is swallowed and no payment is started.
            PaymentManagerGooglePlay.getSingleton().doPayment(extraData.toString(), false);
        } catch (JSONException e) {
        }
    }

    @Override
    public void getItemPrice(ArrayList<String> skuList) {
        // The billing singleton is initialised with the current Unity activity and the cached list
        // is replaced by the given ids; prices are requested later, in autoBind.
        PaymentManagerGooglePlay.getSingleton().init(UnityPlayer.currentActivity);

        cacheItemList.clear();
        cacheItemList.addAll(skuList);
    }
}
