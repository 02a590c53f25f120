/*
 * Wraps a Play Billing client for a subclass that supplies in-app and subscription sku lists, and
 * records ownership per sku in a preferences file as a hash token tied to the device id.
 * Construction opens the connection and, once setup succeeds, requests sku details and current
 * purchases. Results flow through onSkuDetailsResponse and onPurchasesUpdated, which passes each
 * purchase to handlePurchase to be saved or consumed. The static isPurchased recomputes the token
 * to check ownership without a connection, and callbacks reach the caller on the main thread until
 * destroy.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.MessageDigest;
import java.util.List;

public abstract class BillingManager implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Shared by all instances and by the static isPurchased; looked up once and kept while
     * non-empty, so tokens written and checked in one process use the same id.
     */
    private static String androidId;
    private final MainThreadListener listener;
    private BillingClient billingClient;
    /**
     * Set true only after a successful setup and cleared on disconnect or destroy;
     * runWhenConnected reads it to decide whether to reconnect first.
     */
    private boolean connected;
    private final SharedPreferences prefs;

    public BillingManager(Activity activity, BillingListener billingListener) {
        initAndroidId(activity);
        this.prefs = activity.getApplicationContext().getSharedPreferences("in_apps", 0);
        this.listener = new MainThreadListener(billingListener);
        // This instance is the purchases listener, so results of launchBillingFlow come back
        // through onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The queries run only if setup returns code 0; after a failed setup, sku details are not
        // requested again by this class.
        startConnection(new Runnable() {
            @Override
            public void run() {
                querySkuDetails();
                queryAllPurchases();
            }
        });
    }

    private static void initAndroidId(Context context) {
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After destroy the client is null and the work is dropped; otherwise it runs now, or after a
     * fresh connection, and never if that setup fails.
     */
    private void runWhenConnected(Runnable runnable) {
        if (billingClient == null) {
            return;
        }
        if (this.connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    // Per-device token derived from the android id and the sku, stored to mark ownership.
    private static String makeToken(String sku) {
        try {
            String id = androidId + sku + "andghdjk123s";
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(id.getBytes());
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Each of the 16 MD5 bytes is made unsigned and reduced mod 62 to pick one
                // character, giving a 16-character token; e.g. byte -1 gives 255, and 255 % 62 = 7
                // selects index 7.
                sb.append("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM".charAt((b & 255) % 62));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only state 1 (purchased) is acted on; pending purchases are ignored until a later query.
        if (purchase.getPurchaseState() == 1) {
            // Acknowledged purchases are recorded directly; unacknowledged ones are consumed first
            // and recorded only when consumption returns code 0, otherwise the debug message goes
            // to onError.
            if (purchase.isAcknowledged()) {
                for (String first : purchase.getSkus()) {
                    savePurchase(first, true);
                }
            } else {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                this.billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == 0) {
                            for (String first : purchase.getSkus()) {
                                savePurchase(first, true);
                            }
                            // Sent in addition to the onPurchasesReady from onPurchasesUpdated,
                            // because consumption completes later.
                            listener.onPurchasesReady();
                            return;
                        }
                        listener.onError(billingResult.getDebugMessage());
                    }
                });
            }
        }
    }

    protected static boolean isPurchased(Context context, String sku) {
        initAndroidId(context);
        // A missing entry reads as empty text, and an entry saved with consume false holds the
        // token of the dash-prefixed sku, so neither matches makeToken(sku).
        return TextUtils.equals(context.getSharedPreferences("in_apps", 0).getString(sku, ""), makeToken(sku));
    }

    private void queryPurchases(String type) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(type);
                if (purchasesResult.getResponseCode() != 0) {
                    return;
                }
                // Every subscription sku is first reset to the not-owned token, so one absent from
                // this result stays not purchased, while those returned are saved as owned again
                // through handlePurchase.
                if (TextUtils.equals("subs", type)) {
                    for (String sku : getSubsSkus()) {
                        savePurchase(sku, false);
                    }
                }
                // Reuses the purchase-update path with a synthetic OK result, so queried purchases
                // are saved or consumed the same way as new ones.
                onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), purchasesResult.getPurchasesList());
            }
        });
    }

    private void querySkuDetails() {
        List<String> skuList;
        skuList = getInAppSkus();
        // Empty lists are skipped; each non-empty type sends its own async request, and both
        // answer through onSkuDetailsResponse.
        if (!skuList.isEmpty()) {
            SkuDetailsParams.Builder b = SkuDetailsParams.newBuilder();
            b.setSkusList(skuList);
            b.setType("inapp");
            this.billingClient.querySkuDetailsAsync(b.build(), this);
        }
        skuList = getSubsSkus();
        if (!skuList.isEmpty()) {
            SkuDetailsParams.Builder b = SkuDetailsParams.newBuilder();
            b.setSkusList(skuList);
            b.setType("subs");
            this.billingClient.querySkuDetailsAsync(b.build(), this);
        }
    }

    private void savePurchase(String sku, boolean consume) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // consume true stores makeToken(sku), which isPurchased accepts; false stores the token of
        // "-" + sku, which marks the sku not owned.
        editor.putString(sku, makeToken(consume ? sku : "-" + sku));
        editor.commit();
    }

    private void startConnection(Runnable onConnected) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than 0 leaves connected false and drops the pending runnable.
                if (billingResult.getResponseCode() == 0) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
            }
        });
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // A null list counts as an error even with code 0.
        if (billingResult.getResponseCode() != 0 || list == null) {
            Log.e("##Purchase", "onSkuDetailsResponse Error: " + billingResult.getDebugMessage());
            this.listener.onError(billingResult.getDebugMessage());
            return;
        }
        for (SkuDetails details : list) {
            this.listener.onSkuDetails(details);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Code 0 saves each purchase and signals ready even when the list is null; 7 (already
        // owned) resyncs by querying all purchases; 1 (user canceled) is ignored silently; any
        // other code is logged and reported.
        if (billingResult.getResponseCode() == 0) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            this.listener.onPurchasesReady();
        } else if (billingResult.getResponseCode() == 7) {
            queryAllPurchases();
        } else if (billingResult.getResponseCode() != 1) {
            Log.e("##Purchase", "onPurchasesUpdated Error: " + billingResult.getDebugMessage());
            this.listener.onError(billingResult.getDebugMessage());
        }
    }

    public void destroy() {
        // The client is closed and nulled only when ready; otherwise it stays set, while the
        // listener is detached in every case so no further callbacks reach the caller.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.connected = false;
            this.billingClient = null;
        }
        this.listener.detach();
    }

    protected abstract List<String> getInAppSkus();

    protected abstract List<String> getSubsSkus();

    /**
     * No-op when destroyed or when details are null; the outcome arrives later through
     * onPurchasesUpdated.
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails) {
        if (this.billingClient != null && skuDetails != null) {
            runWhenConnected(new Runnable() {
                @Override
                public void run() {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(activity, flowParams);
                }
            });
        }
    }

    public void queryAllPurchases() {
        queryPurchases("inapp");
        queryPurchases("subs");
    }

    /**
     * Posts every callback to the main looper, so caller code runs on the UI thread whatever
     * thread billing calls back on.
     */
    private static class MainThreadListener implements BillingListener {
        private static final Handler handler = new Handler(Looper.getMainLooper());
        private BillingListener listener;

        MainThreadListener(BillingListener billingListener) {
            this.listener = billingListener;
        }

        void detach() {
            this.listener = null;
        }

        public void onSkuDetails(final SkuDetails skuDetails) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs rather than when queued, so callbacks still
                    // queued at detach are dropped.
                    if (listener != null) {
                        listener.onSkuDetails(skuDetails);
                    }
                }
            });
        }

        public void onError(final String error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            });
        }

        public void onPurchasesReady() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPurchasesReady();
                    }
                }
            });
        }
    }

    /**
     * Receives errors as debug text, each sku's details one at a time, and a signal after
     * purchases are processed.
     */
    public interface BillingListener {
        void onError(String str);

        void onSkuDetails(SkuDetails skuDetails);

        void onPurchasesReady();
    }
}
