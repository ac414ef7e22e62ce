// Stand-in for Google Play Billing (2.x-era API, not the real library): a store that knows no product and no purchase until a test adds one, and ends every billing flow unpaid (USER_CANCELED) unless a test pays it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    /**
     * Only the codes this store answers with; Play Billing also defines others, such as
     * BILLING_UNAVAILABLE (3) and ITEM_ALREADY_OWNED (7).
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * No SUBS here, unlike Play Billing, which also has SkuType.SUBS ("subs").
     */
    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The store, shared by all clients of the process: products by id, purchases by token. */
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private static final Set<String> consumed = new HashSet<>();
    /** Purchase state that the next billing flow of a product ends in, set by a test. */
    private static final Map<String, Integer> nextPayments = new HashMap<>();
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases(); Play Billing's build() throws
         * IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test only: makes a product known to the store, from its JSON ("productId", "type", "price", ...). */
    public static synchronized void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        products.put(details.getSku(), details);
    }

    /** Test only: the user owns a purchase of this product, made earlier and not yet acknowledged. */
    public static synchronized void addPurchase(String sku, int purchaseState) {
        newPurchase(sku, purchaseState);
    }

    /** Test only: the next billing flow of this product is paid and ends in this purchase state. */
    public static synchronized void payNext(String sku, int purchaseState) {
        nextPayments.put(sku, purchaseState);
    }

    /** Test only: empties the store. */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        consumed.clear();
        nextPayments.clear();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds, on the main looper, and onBillingServiceDisconnected is never called; Play
     * Billing's setup can fail, for instance with BILLING_UNAVAILABLE, and its connection can
     * drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final int code = code();
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = products.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result(code), code == BillingResponseCode.OK ? found : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.skuDetails.getSku();
        final BillingResult flowResult;
        final List<Purchase> paid = new ArrayList<>();
        synchronized (BillingClient.class) {
            // An owned, unconsumed product can be bought again here; Play Billing refuses that
            // in-app purchase with ITEM_ALREADY_OWNED.
            Integer state = nextPayments.remove(sku);
            if (state == null) {
                flowResult = result(BillingResponseCode.USER_CANCELED);
            } else {
                flowResult = result(BillingResponseCode.OK);
                paid.add(toPurchase(newPurchase(sku, state)));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(flowResult, paid.isEmpty() ? null : paid);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** The purchases owned (not consumed) of this type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject json : purchases.values()) {
                if (!consumed.contains(json.optString("purchaseToken")) && typeOf(json).equals(skuType)) {
                    owned.add(toPurchase(json));
                }
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    /** Every purchase made of this type, consumed ones included. */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final int code = code();
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            // Lists every purchase, where Play Billing's history gives only the most recent
            // purchase of each product.
            for (JSONObject json : purchases.values()) {
                if (typeOf(json).equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(json.toString(), sign(json.toString())));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(result(code), code == BillingResponseCode.OK ? records : null);
            }
        });
    }

    /** Consuming uses the purchase up (and acknowledges it). */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final BillingResult answer = settle(params.purchaseToken, true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(answer, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final BillingResult answer = settle(params.purchaseToken, false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    /** Acknowledges an owned purchase, and consumes it too if asked; else ITEM_NOT_OWNED. */
    private BillingResult settle(String token, boolean consume) {
        int code = code();
        synchronized (BillingClient.class) {
            JSONObject json = purchases.get(token);
            if (code == BillingResponseCode.OK && (json == null || consumed.contains(token))) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else if (code == BillingResponseCode.OK) {
                put(json, "acknowledged", true);
                if (consume) {
                    consumed.add(token);
                }
            }
        }
        return result(code);
    }

    private int code() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing response " + code);
    }

    private static JSONObject newPurchase(String sku, int purchaseState) {
        orders++;
        JSONObject json = new JSONObject();
        put(json, "orderId", "GPA.STANDIN-" + orders);
        put(json, "productId", sku);
        put(json, "purchaseTime", System.currentTimeMillis());
        put(json, "purchaseState", purchaseState);
        put(json, "purchaseToken", "token-" + orders + "-" + sku);
        put(json, "acknowledged", false);
        purchases.put(json.optString("purchaseToken"), json);
        return json;
    }

    private static String typeOf(JSONObject purchase) {
        SkuDetails details = products.get(purchase.optString("productId"));
        return details == null ? SkuType.INAPP : details.getType();
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), sign(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No store key here: the "signature" is the Base64 SHA-256 digest of the purchase JSON. */
    private static String sign(String json) {
        try {
            // Unlike a Play Billing signature, this checks against no public key, so verifying it
            // as Play's RSA signature fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
