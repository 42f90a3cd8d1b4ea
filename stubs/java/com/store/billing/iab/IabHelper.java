/*
 * Stand-in for the billing library's IabHelper: Google Play's billing service cannot be had here.
 * It answers at once, calling listeners back on the calling thread. Its catalogue and owned
 * purchases start empty; only a test fills them (addSkuDetails, addPurchase). The purchase screen
 * answers unpaid (response 1) unless a test has called setPaying(true). Purchases are signed with
 * an RSA key pair that the stand-in makes itself (getPublicKey verifies them).
 */
package com.store.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The store's purchase screen, started for a result.
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final KeyPair keys;
    private final Map<String, SkuDetails> catalogue = new HashMap<>();
    private final Map<String, Purchase> owned = new HashMap<>();
    private boolean paying = false;

    // The purchase flow waiting for the purchase screen's answer.
    private int pendingRequestCode;
    private OnIabPurchaseFinishedListener pendingListener;
    private String pendingSku;
    private String pendingPayload;

    public IabHelper(Context context, String key) {
        this.context = context;
        try {
            // Unlike IabHelper, which verifies purchases with the key argument, this stub ignores
            // it and signs with a new pair.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // Nothing to prepare: there is no service to connect to.
    public void initialize() {
    }

    // Billing is there when the Play Store package is installed; else response 3 (unavailable).
    public void startSetup(OnIabSetupFinishedListener listener) {
        IabResult result;
        try {
            // IabHelper binds to the billing service and asks whether billing is supported; this
            // stub only looks for the package.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            result = new IabResult(0, "Setup successful.");
        } catch (PackageManager.NameNotFoundException e) {
            result = new IabResult(3, "Billing service unavailable on device.");
        }
        listener.onIabSetupFinished(result);
    }

    // The owned purchases.
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : owned.values()) {
            inventory.addPurchase(purchase);
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    // The catalogue entries of the given skus.
    public void querySkuDetailsAsync(List<String> skus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                inventory.addSkuDetails(catalogue.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String payload) {
        if (owned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), null);
            return;
        }
        pendingRequestCode = requestCode;
        pendingListener = listener;
        pendingSku = sku;
        pendingPayload = payload;
        Intent intent = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("type", itemType).putExtra("payload", payload);
        activity.startActivityForResult(intent, requestCode);
    }

    // The purchase screen's answer: paid only when a test has set the store to pay and the
    // screen returned RESULT_OK; otherwise response 1 (cancelled). The answer may carry the
    // payload the store recorded ("payload"); else it is the one sent.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        if (paying && resultCode == Activity.RESULT_OK) {
            // IabHelper reads the purchase from the answer's data and verifies its signature; here
            // the stub makes it.
            String payload = data != null && data.hasExtra("payload") ? data.getStringExtra("payload") : pendingPayload;
            Purchase purchase = addPurchase(pendingSku, payload);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else {
            // IabHelper reports a cancelled screen as -1005, not 1.
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (owned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
        }
    }

    // For tests: a catalogue entry.
    public void addSkuDetails(String sku, String price, long priceMicros, String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, price, priceMicros, currencyCode));
    }

    // For tests (and a paid purchase screen): an owned purchase, its JSON signed with the stand-in's key.
    public Purchase addPurchase(String sku, String payload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "order." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("developerPayload", payload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String originalJson = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(originalJson.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(originalJson, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            owned.put(sku, purchase);
            return purchase;
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // For tests: whether the purchase screen answers paid.
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    // For tests: the key that verifies the purchases' signatures.
    public PublicKey getPublicKey() {
        return keys.getPublic();
    }
}
