/*
 * Tests ThirdPartManager's replies to Unity under Robolectric, with the Play services package
 * installed and a Games player set before each test. The calls reply asynchronously, so the answer
 * helper counts the messages already recorded for a Unity method, runs the call, waits for one
 * more and returns that new one. A reply left by an earlier call is therefore never mistaken for
 * the current one. The purchase tests take the billing screen the manager starts for a result, set
 * it up, and hand its result back to the game activity.
 */
package com.lorrotor.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.BillingService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.lorrotor.androidplugin.UnityActivity;
import com.lorrotor.thirdpart.ThirdPartManager.ThirdPart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartManagerTest {
    /**
     * Unity method that receives the login reply, a JSON pair of player id and name.
     */
    private static final String LOGIN = "notifyGooglePlayGameServiceLogin";
    private static final String ANN = "{\"playerId\":\"p7\",\"playerName\":\"Ann\"}";
    /**
     * Reply when no player is available: both fields are present but empty.
     */
    private static final String NONE = "{\"playerId\":\"\",\"playerName\":\"\"}";
    private final ThirdPartManager manager = ThirdPartManager.getInstance();
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = Runs.app();
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.PACKAGE;
        // Installing a package under GoogleApiAvailability.PACKAGE makes Play services count as
        // present; a later test removes it to turn them off.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Games.setPlayer("p7", "Ann");
        // Purchases start their screen from this activity, which buy() inspects through its
        // shadow.
        game = Robolectric.buildActivity(UnityActivity.class).setup().get();
    }

    /** The next message for this method that reached Unity once the call ran. */
    private static String answer(String method, Runnable call) {
        // Index of the first reply this call can produce; older replies to the same method come
        // before it.
        int seen = Runs.unity(method).size();
        call.run();
        Runs.waitFor(() -> Runs.unity(method).size() > seen);
        return Runs.unity(method).get(seen);
    }

    @Test
    public void loginAnswersThePlayerElseTheEmptyPair() {
        // Login answers with the player while Games has one and with the empty pair when it has
        // none. Once the Play services package is removed, login and autoBind both answer with the
        // empty pair.
        assertEquals(ANN, answer(LOGIN, () -> manager.login(ThirdPart.GooglePlay)));
        Games.setPlayer(null, null);
        assertEquals(NONE, answer(LOGIN, () -> manager.login(ThirdPart.GooglePlay)));
        Games.setPlayer("p7", "Ann");
        assertEquals(ANN, answer(LOGIN, manager::autoBind));
        shadowOf(app.getPackageManager()).removePackage(GoogleApiAvailability.PACKAGE);
        assertEquals(NONE, answer(LOGIN, () -> manager.login(ThirdPart.GooglePlay)));
        assertEquals(NONE, answer(LOGIN, manager::autoBind));
    }

    @Test
    public void autoBindSendsThePricesOfTheAskedSkus() throws Exception {
        BillingService.setPrice("1001", "$0.99");
        BillingService.setPrice("1002", "$4.99");
        BillingService.setPrice("1003", "$9.99");
        // Only the SKUs passed here are reported: 1003 has a price but is not asked for, so
        // autoBind's reply holds two entries.
        manager.getItemPrice(new ArrayList<>(Arrays.asList("1001", "1002")));
        JSONObject prices = new JSONObject(answer("notifyGooglePlayItemPrice", manager::autoBind));
        assertEquals(2, prices.length());
        assertEquals("$0.99", prices.getString("1001"));
        assertEquals("$4.99", prices.getString("1002"));
    }

    /** Asks to buy the product and plays the purchase screen the game opens, which answers the game. */
    private void buy(String productId) {
        // The product id and 77 come back in the reply, 77 as the payload's serverId; the other
        // arguments are passed as they stand.
        manager.purchaseItem(productId, "77", "google", "", "");
        ShadowActivity shadow = shadowOf(game);
        Intent screen = shadow.getNextStartedActivityForResult().intent;
        assertEquals(productId, screen.getStringExtra("productId"));
        Activity answered = Robolectric.buildActivity(BillingService.PurchaseActivity.class, screen).setup().get();
        // Delivers the purchase screen's result code and intent to the game activity, as the
        // platform does when a started-for-result activity returns.
        shadow.receiveResult(screen, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    @Test
    public void purchaseFailsUnpaidElseIsConsumedAndSent() throws Exception {
        BillingService.setPrice("1001", "$0.99");
        BillingService.setPrice("gems_small", "$1.99");
        manager.getItemPrice(new ArrayList<>(Arrays.asList("1001", "gems_small")));
        // Without payNext the screen returns unpaid, so the manager answers on the failed method
        // with the product id.
        JSONObject failed = new JSONObject(answer("notifyGooglePlayPurchaseFailed", () -> buy("gems_small")));
        assertEquals("gems_small", failed.getString("productId"));

        // payNext makes the next purchase screen pay, so this buy succeeds.
        BillingService.payNext();
        JSONObject bought = new JSONObject(answer("notifyGooglePlayPurchase", () -> buy("1001")));
        assertEquals("1001", bought.getString("productId"));
        // The developer payload is itself a JSON string carrying uin and the serverId given to
        // purchaseItem.
        JSONObject payload = new JSONObject(bought.getString("developerPayload"));
        assertEquals(1001, payload.getInt("uin"));
        assertEquals("77", payload.getString("serverId"));
        String token = bought.getString("purchaseToken");
        // Consuming the token again gives ITEM_NOT_OWNED, which shows the manager consumed the
        // purchase before replying.
        assertEquals(BillingService.ITEM_NOT_OWNED, BillingService.bind(app).consumePurchase(app.getPackageName(), token));
    }

    @Test
    public void isSupportFollowsThePresentPackages() {
        // isSupport answers per part: true for Adjust, Analytics and Play, false for Adwords.
        assertTrue(manager.isSupport(ThirdPart.Adjust));
        assertFalse(manager.isSupport(ThirdPart.GoogleAdwords));
        assertTrue(manager.isSupport(ThirdPart.GoogleAnalytics));
        assertTrue(manager.isSupport(ThirdPart.GooglePlay));
        // submitExtendData only has to return without throwing; nothing it sends is checked.
        manager.submitExtendData();
        // moveGameToBack ends the process (System.exit), so no test runs it.
    }

    @Test
    public void zendeskShowLogsItsLine() {
        ZendeskHelper.show();
        // show() logs a fixed line under its tag, and the first entry for that tag is compared.
        assertEquals("=========hey, this is zenDesk message!!!==========", ShadowLog.getLogsForTag("zenDesk").get(0).msg);
    }
}
