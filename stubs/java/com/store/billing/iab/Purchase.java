/* Stand-in for the billing library's Purchase: a purchase's original JSON and its signature. */
package com.store.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    // The product id and payload are read back from the JSON that was signed.
    Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        // The library reads these with optString; getString throws when absent.
        this.sku = json.getString("productId");
        this.developerPayload = json.getString("developerPayload");
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
