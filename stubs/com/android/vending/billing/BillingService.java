// Stand-in for Google Play's in-app billing service and its purchase screen (the Play Store app on
// the device): the prices are the ones a run gives with setPrice; the purchase screen answers
// unpaid unless a test's own call to payNext set the next purchase paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingService {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final Map<String, String> prices = new ConcurrentHashMap<>();
    private static final Set<String> owned = new HashSet<>();
    private static boolean payNext;

    private final Context context;

    private BillingService(Context context) {
        this.context = context;
    }

    public static void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** The next purchase screen answers paid. */
    public static void payNext() {
        payNext = true;
    }

    public static BillingService bind(Context context) {
        return new BillingService(context);
    }

    /** DETAILS_LIST: a JSON {productId, type, price} for each known SKU. */
    public Bundle getSkuDetails(String packageName, String type, ArrayList<String> skus) throws JSONException {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                // Entries carry only productId, type and price, while Google Play's SKU details
                // also give fields such as price_amount_micros, price_currency_code, title and
                // description.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku)).toString());
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /** BUY_INTENT: the purchase screen for the SKU, to start for a result. */
    public Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // Ownership is kept by purchase token, so a priced SKU whose earlier purchase is still
        // unconsumed can be bought again here, while Google Play answers ITEM_ALREADY_OWNED.
        if (!prices.containsKey(sku)) {
            answer.putInt(RESPONSE_CODE, ITEM_UNAVAILABLE);
            return answer;
        }
        Intent intent = new Intent(context, PurchaseActivity.class)
                .putExtra("packageName", packageName).putExtra("productId", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
        answer.putInt(RESPONSE_CODE, OK);
        // Google Play puts a PendingIntent under BUY_INTENT; this stub puts a plain Intent.
        answer.putParcelable(BUY_INTENT, intent);
        return answer;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        synchronized (owned) {
            return owned.remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
        }
    }

    /** The purchase screen: answers at once, paid or unpaid. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent answer = new Intent();
            if (payNext) {
                payNext = false;
                String token = UUID.randomUUID().toString();
                Intent buy = getIntent();
                JSONObject purchase = new JSONObject();
                try {
                    purchase.put("orderId", "GPA." + token.substring(0, 8))
                            .put("packageName", buy.getStringExtra("packageName"))
                            .put("productId", buy.getStringExtra("productId"))
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", buy.getStringExtra("developerPayload"))
                            .put("purchaseToken", token);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                synchronized (owned) {
                    owned.add(token);
                }
                // Google Play also returns INAPP_DATA_SIGNATURE with the purchase data; this
                // answer has none.
                setResult(RESULT_OK, answer.putExtra(RESPONSE_CODE, OK).putExtra(INAPP_PURCHASE_DATA, purchase.toString()));
            } else {
                setResult(RESULT_CANCELED, answer.putExtra(RESPONSE_CODE, USER_CANCELED));
            }
            finish();
        }
    }
}
