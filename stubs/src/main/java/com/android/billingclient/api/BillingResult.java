// Stand-in for the Google Play Billing client (com.android.billingclient:billing is not served here);
// not the real library. It answers unpaid unless a test fills BillingClient.purchases / products.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
