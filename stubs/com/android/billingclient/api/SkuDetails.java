// Stand-in for Google Play Billing's store listing of a product (com.android.billingclient.api.SkuDetails).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
