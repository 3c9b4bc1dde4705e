// Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient): a store that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A billing service with no store behind it: setup succeeds, queries list no product and find no
 * purchase, and a purchase flow ends not bought (ITEM_UNAVAILABLE). Answers come on the main
 * looper, as the real service's do.
 */
public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Test hook: only code among the tests sets this, to an account on which the purchase flow of
     * its SKUs ends bought. No app code sets it; while it is null the store answers unpaid.
     */
    public static TestAccount testAccount;

    /** A paying account for tests: the SKUs it buys, and what it owns until consumed. */
    public static class TestAccount {
        final Set<String> paidSkus;
        final Map<String, Purchase> owned = new LinkedHashMap<>();
        final Map<String, String> ownedTypes = new LinkedHashMap<>();

        public TestAccount(String... paidSkus) {
            this.paidSkus = new HashSet<>(Arrays.asList(paidSkus));
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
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

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Lists the asked SKUs that the store sells: none, except a test account's paid ones. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        TestAccount account = testAccount;
        if (ready && account != null && params.skusList != null) {
            for (String sku : params.skusList) {
                if (account.paidSkus.contains(sku)) {
                    details.add(new SkuDetails(sku));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, code == BillingResponse.OK ? details : null);
            }
        });
    }

    /** Starts a purchase; its end reaches the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        TestAccount account = testAccount;
        int code = BillingResponse.ITEM_UNAVAILABLE;
        List<Purchase> bought = null;
        if (account != null && account.paidSkus.contains(params.sku)) {
            synchronized (account) {
                for (Purchase p : account.owned.values()) {
                    if (p.getSku().equals(params.sku)) {
                        code = BillingResponse.ITEM_ALREADY_OWNED;
                    }
                }
                if (code != BillingResponse.ITEM_ALREADY_OWNED) {
                    Purchase purchase = new Purchase(params.sku, UUID.randomUUID().toString());
                    account.owned.put(purchase.getPurchaseToken(), purchase);
                    account.ownedTypes.put(purchase.getPurchaseToken(), params.skuType);
                    code = BillingResponse.OK;
                    bought = new ArrayList<>();
                    bought.add(purchase);
                }
            }
        }
        final int result = code;
        final List<Purchase> purchases = bought;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        return BillingResponse.OK;
    }

    /** The purchases of this type that the account owns (none unless a test account bought some). */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> list = new ArrayList<>();
        TestAccount account = testAccount;
        if (account != null) {
            synchronized (account) {
                for (Map.Entry<String, Purchase> e : account.owned.entrySet()) {
                    if (skuType.equals(account.ownedTypes.get(e.getKey()))) {
                        list.add(e.getValue());
                    }
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /** Uses up an owned purchase, so that it can be bought again. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        TestAccount account = testAccount;
        boolean consumed = false;
        if (ready && account != null) {
            synchronized (account) {
                consumed = account.owned.remove(purchaseToken) != null;
                account.ownedTypes.remove(purchaseToken);
            }
        }
        final int code = !ready ? BillingResponse.SERVICE_DISCONNECTED
                : consumed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }
}
