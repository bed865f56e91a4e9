// Plain stand-in for Google Play Billing product details: the store knows only the product id, so
// price and description are empty.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    /**
     * Takes the bare product id, where the real class parses product JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }

    public String getOriginalPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
