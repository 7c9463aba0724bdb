// Stand-in for Google Play Billing's Purchase (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    /**
     * The real Purchase is built from its JSON and signature and reads every field out of that
     * JSON; here each field is passed in separately.
     */
    public Purchase(String originalJson, String signature, List<String> products, String purchaseToken, int purchaseState) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public List<String> getProducts() { return products; }
    public String getPurchaseToken() { return purchaseToken; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }
    void setAcknowledged(boolean acknowledged) { this.acknowledged = acknowledged; }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
