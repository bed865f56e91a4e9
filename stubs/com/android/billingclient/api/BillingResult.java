// Plain stand-in for a Google Play Billing result: its response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty here; a real result carries the service's debug message.
     */
    public String getDebugMessage() {
        return "";
    }
}
