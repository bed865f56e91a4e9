// Plain stand-in for a Google Play Billing purchase: its purchase token.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    /**
     * Holds only a token; the real Purchase is built from order JSON and a signature.
     */
    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
