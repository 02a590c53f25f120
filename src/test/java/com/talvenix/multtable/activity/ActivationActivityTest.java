/*
 * Robolectric tests of the paid activation screen. Each test opens the screen from the main menu's
 * bottom bar, takes its billing object by reflection and calls that object's price and purchase
 * callbacks directly, because the billing library reports itself unavailable. The first test
 * checks how prices are shown and that a failed update shows a dialog. It also checks that a
 * bought purchase activates the app, closes the screen and unlocks the menu and statistics. The
 * second test checks which purchases do not count and that a stored token only counts under its
 * own product.
 */
package com.talvenix.multtable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.talvenix.multtable.R;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.billing.PremiumChecker;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
    /**
     * Base product id; the variants add ".2" and ".5" to it, and each maps to its own price
     * button.
     */
    static final String SKU = "com.talvenix.multtable.activation";
    /**
     * Response code 0 is the success result passed with every update that should go through.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so the test can pause and resume the menu after activation.
     */
    ActivityController<MainActivity> main;
    ActivationActivity activation;
    PremiumChecker billing;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a purchase from its JSON form; the token is derived from the product id, so each
     * product gets a distinct token.
     */
    static Purchase purchase(String sku, int state, boolean acknowledged) throws Exception {
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseState", state).put("acknowledged", acknowledged)
                .put("purchaseToken", "token." + sku).toString(), "signature");
    }

    static SkuDetails sku(String id, String price) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", "inapp").put("price", price).toString());
    }

    /**
     * Reads the message view of the most recent dialog, where error texts from billing end up.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens activation from the main menu's bar; the billing library reports itself unavailable. */
    void openActivation() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The bottom bar's click goes through Navigator, and started() checks that the activation
        // screen was the one launched.
        activation = StatisticsActivityTest.open(main.get().findViewById(R.id.bottomBar), ActivationActivity.class);
        billing = ReflectionHelpers.getField(activation, "billing");
    }

    @Test
    public void pricesFillAndBoughtPurchaseActivates() throws Exception {
        openActivation();
        TextView activate = activation.findViewById(R.id.activate);
        // The middle price is preselected, and no price text is filled before details arrive.
        assertEquals(R.id.price2, ((RadioGroup) activation.findViewById(R.id.prices)).getCheckedRadioButtonId());
        assertEquals("", ((TextView) activation.findViewById(R.id.price1)).getText().toString());
        // Purchase stays disabled until prices have been loaded.
        assertFalse(activate.isEnabled());
        assertFalse(PremiumChecker.isActivated(app));

        billing.onSkuDetailsResponse(OK, Arrays.asList(sku(SKU, "149,00 ₽"), sku(SKU + ".2", "299,00 ₽"), sku(SKU + ".5", "$4.99")));
        idle();
        // A trailing ",00" is dropped ("149,00 ₽" becomes "149 ₽"), while "$4.99" has no zero
        // fraction and is kept unchanged.
        assertEquals("149 ₽", ((TextView) activation.findViewById(R.id.price1)).getText().toString());
        assertEquals("299 ₽", ((TextView) activation.findViewById(R.id.price2)).getText().toString());
        assertEquals("$4.99", ((TextView) activation.findViewById(R.id.price5)).getText().toString());
        assertTrue(activate.isEnabled());
        activate.performClick();
        // An update with a non-OK code and no purchases shows its debug message in a dialog and
        // does not activate.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).setDebugMessage("Play error").build(), null);
        idle();
        assertEquals("Play error", dialogMessage());
        assertFalse(PremiumChecker.isActivated(app));

        // An acknowledged purchase of the ".2" variant is enough: the app is activated, a toast
        // confirms it and the screen finishes.
        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase(SKU + ".2", 0, true)));
        idle();
        assertTrue(PremiumChecker.isActivated(app));
        assertEquals("Full version activated", ShadowToast.getTextOfLatestToast());
        assertTrue(activation.isFinishing());
        // The menu only refreshes on resume, and activation then hides the bottom bar.
        main.pause().resume();
        idle();
        assertEquals(View.GONE, main.get().findViewById(R.id.bottomBar).getVisibility());
        // Row 4 of the menu opens statistics, whose lock overlay is gone once the app is paid.
        StatisticsActivity stats = StatisticsActivityTest.open(((RecyclerView) main.get().findViewById(R.id.list)).getChildAt(4), StatisticsActivity.class);
        assertEquals(View.GONE, stats.findViewById(R.id.lock).getVisibility());
    }

    @Test
    public void onlyBoughtAcknowledgedPurchasesOfTheAppCount() throws Exception {
        openActivation();
        // Pending, another product, a failed update, and an unacknowledged purchase whose consume fails
        billing.onPurchasesUpdated(OK, Arrays.asList(purchase(SKU, 4, true), purchase("com.talvenix.other", 0, true)));
        // The purchase would count on its own, but a non-OK result code makes the whole update be
        // ignored.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), Collections.singletonList(purchase(SKU, 0, true)));
        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase(SKU + ".5", 0, false)));
        idle();
        assertFalse(PremiumChecker.isActivated(app));
        assertFalse(activation.isFinishing());
        // The consume failure surfaces the billing library's disconnection message in a dialog,
        // and the screen stays open.
        assertEquals("Service connection is disconnected.", dialogMessage());

        // The stored token is bound to its product: another product's token or any other value fails
        SharedPreferences prefs = app.getSharedPreferences("in_apps", 0);
        // commit writes synchronously, so isActivated reads the overwritten values straight away.
        prefs.edit().putString(SKU, prefs.getString("com.talvenix.other", null)).putString(SKU + ".2", "paid").commit();
        assertFalse(PremiumChecker.isActivated(app));
    }
}
