// Stand-in for Google Play Billing's purchase flow listener (com.android.billingclient.api.PurchasesUpdatedListener).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** The end of a purchase flow: OK with what was bought, or another response code and null. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
