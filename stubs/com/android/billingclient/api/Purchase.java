// Stand-in for Google Play Billing's purchase record (com.android.billingclient.api.Purchase).
package com.android.billingclient.api;

import java.util.List;

/**
 * One product the account owns.
 */
public class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * Takes the SKU and token directly, unlike Play Billing's Purchase, whose constructor parses
     * purchase JSON and a signature.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
