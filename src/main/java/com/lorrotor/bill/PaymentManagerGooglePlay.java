/*
 * Bridges Google Play billing to Unity through one shared instance. init binds the billing service
 * to the game activity, getSkuDetail answers price queries, and doPayment opens Play's purchase
 * screen. The activity must pass that screen's result to onActivityResult. doPayment and
 * onActivityResult share purchaseSku and purchaseType, so only one purchase can be in flight; a
 * second doPayment before the result overwrites them. Failures after the SKU is read reach Unity
 * through purchaseFailed.
 */
package com.lorrotor.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.lorrotor.androidplugin.UnityChatPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Google Play billing: the prices of the game's products and the purchase of one, each answered to
 * Unity (notifyGooglePlayItemPrice, notifyGooglePlayPurchase, notifyGooglePlayPurchaseFailed).
 */
public class PaymentManagerGooglePlay {
    private static final String TAG = "PaymentManagerGooglePlay";
    /**
     * onActivityResult uses this request code to pick out the purchase screen's result from other
     * results the activity receives.
     */
    private static final int RC_PURCHASE = 10001;

    private static PaymentManagerGooglePlay singleton;

    public static PaymentManagerGooglePlay getSingleton() {
        if (singleton == null)
            singleton = new PaymentManagerGooglePlay();
        return singleton;
    }

    private Activity activity;
    private BillingService service;
    private String purchaseSku;
    private String purchaseType;

    private PaymentManagerGooglePlay() {
    }

    /** Connects to Play billing; the purchase flow starts from this activity. */
    public void init(Activity activity) {
        this.activity = activity;
        service = BillingService.bind(activity);
    }

    /** Sends Unity a JSON object of SKU -> price for those SKUs Play knows. */
    public void getSkuDetail(ArrayList<String> skuList) {
        // Before init, or for an empty list, Unity gets no answer at all.
        if (service == null || skuList.isEmpty()) {
            return;
        }
        try {
            Bundle details = service.getSkuDetails(activity.getPackageName(), "inapp", skuList);
            JSONObject prices = new JSONObject();
            // When Play answers with an error code, Unity still gets an empty object, "{}". If two
            // SKUs are asked for and Play knows only one, the object has that one key.
            if (details.getInt(BillingService.RESPONSE_CODE) == BillingService.OK) {
                for (String detail : details.getStringArrayList(BillingService.DETAILS_LIST)) {
                    JSONObject sku = new JSONObject(detail);
                    prices.put(sku.getString("productId"), sku.getString("price"));
                }
            }
            UnityPlayer.UnitySendMessage(UnityChatPlugin.UNITY_OBJECT, "notifyGooglePlayItemPrice", prices.toString());
        } catch (JSONException e) {
            Log.e(TAG, "getSkuDetail", e);
        }
    }

    /**
     * Buys the product whose SKU is extraData's "uin"; extraData goes with the purchase as its
     * payload.
     */
    public void doPayment(String extraData, boolean subscription) {
        try {
            // Set before the service check so that each later failure report names the product.
            purchaseSku = new JSONObject(extraData).getString("uin");
        } catch (JSONException e) {
            // With no SKU, productId is left out of the failure JSON, because JSONObject.put with
            // a null value removes the key.
            purchaseSku = null;
            purchaseFailed(BillingService.ITEM_UNAVAILABLE);
            return;
        }
        if (service == null) {
            purchaseFailed(BillingService.BILLING_UNAVAILABLE);
            return;
        }
        // Remembered for onActivityResult, which consumes only "inapp" purchases.
        purchaseType = subscription ? "subs" : "inapp";
        Bundle buy = service.getBuyIntent(activity.getPackageName(), purchaseSku, purchaseType, extraData);
        int code = buy.getInt(BillingService.RESPONSE_CODE);
        if (code != BillingService.OK) {
            purchaseFailed(code);
            return;
        }
        activity.startActivityForResult((Intent) buy.getParcelable(BillingService.BUY_INTENT), RC_PURCHASE);
    }

    /** Reads the purchase screen's answer, consumes what was bought and tells Unity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PURCHASE) {
            return;
        }
        // A missing result Intent counts as a user cancel.
        int code = data == null ? BillingService.USER_CANCELED : data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.USER_CANCELED);
        String purchaseData = data == null ? null : data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || code != BillingService.OK || purchaseData == null || service == null) {
            purchaseFailed(code);
            return;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            // Subscriptions skip consumption and go straight to Unity.
            if ("inapp".equals(purchaseType)) {
                // A consumed product can be bought again.
                code = service.consumePurchase(activity.getPackageName(), purchase.getString("purchaseToken"));
                if (code != BillingService.OK) {
                    purchaseFailed(code);
                    return;
                }
            }
        } catch (JSONException e) {
            // A purchase JSON that is malformed or lacks a token is reported with the response
            // code read from the result.
            purchaseFailed(code);
            return;
        }
        // Unity gets Play's purchase JSON unchanged.
        UnityPlayer.UnitySendMessage(UnityChatPlugin.UNITY_OBJECT, "notifyGooglePlayPurchase", purchaseData);
    }

    private void purchaseFailed(int code) {
        JSONObject json = new JSONObject();
        try {
            // The failure JSON carries the product's SKU and the Play response code, for example
            // the code that onActivityResult read.
            json.put("productId", purchaseSku).put("responseCode", code);
        } catch (JSONException e) {
            Log.e(TAG, "purchaseFailed", e);
        }
        UnityPlayer.UnitySendMessage(UnityChatPlugin.UNITY_OBJECT, "notifyGooglePlayPurchaseFailed", json.toString());
    }

    /** Disconnects from Play billing. */
    public void dispose() {
        // Until init is called again, getSkuDetail sends nothing, doPayment reports
        // BILLING_UNAVAILABLE, and a late purchase result is reported as failed.
        service = null;
        activity = null;
    }
}
