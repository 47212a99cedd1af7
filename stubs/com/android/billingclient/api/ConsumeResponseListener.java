// Stand-in for Google Play Billing (not rebuilt): only what GoogleIAP calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
