/* Stand-in for the billing library's SkuDetails: a catalogue entry with its price. */
package com.store.billing.iab;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceMicros;
    private final String currencyCode;

    SkuDetails(String sku, String price, long priceMicros, String currencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
