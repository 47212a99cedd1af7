// Stand-in for Google Play Billing (not rebuilt): only what GoogleIAP calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
