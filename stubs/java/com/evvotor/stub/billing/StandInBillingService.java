// Stand-in for Google Play's in-app billing service (version 3), which no device here has. It is a
// local binder that IabHelper reaches as it reaches the real one (src/test/.../BillingStandIn registers it
// for the service's bind intent under Robolectric). It answers unpaid:
// - in-app billing is supported;
// - store details and a price (in roubles) for the SKUs (google_product_id) of the packages in the stand-in
//   server's catalogue (stubs/catalog.json, or the path in system property nemo.catalog); other SKUs are not listed;
// - the user owns no purchase, so there is nothing to consume;
// - the buy intent opens a purchase screen that ends every purchase unpaid: its result is RESULT_CODE with
//   resultData(), as when the user backs out of Play's purchase dialog.
package com.evvotor.stub.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.evvotor.stub.NemoStubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {

    /** Action of the purchase screen's intent; the extra "sku" names the item. */
    public static final String ACTION_PURCHASE = "com.evvotor.stub.billing.PURCHASE";
    /** Result code of the purchase screen. */
    public static final int RESULT_CODE = Activity.RESULT_CANCELED;

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, Double> prices = new HashMap<>();

    public StandInBillingService(Context context) {
        this.context = context;
        try {
            for (JsonElement p : NemoStubServer.readCatalog().getAsJsonArray("packages")) {
                JsonObject pack = p.getAsJsonObject();
                prices.put(pack.get("google_product_id").getAsString(), pack.get("price").getAsDouble());
            }
        } catch (IOException e) {
            throw new IllegalStateException("billing stand-in: cannot read the catalogue", e);
        }
    }

    /** For tests: a store price for sku other than the catalogue's. */
    public void setPrice(String sku, double price) {
        prices.put(sku, price);
    }

    /** Data of the purchase screen's result: RESPONSE_CODE 1, user cancelled, nothing bought. */
    public static Intent resultData() {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Double price = prices.get(sku);
            if (price != null) {
                JsonObject d = new JsonObject();
                d.addProperty("productId", sku);
                d.addProperty("type", "inapp");
                d.addProperty("price", String.format(Locale.US, "%.2f RUB", price));
                d.addProperty("price_amount_micros", Math.round(price * 1000000));
                d.addProperty("price_currency_code", "RUB");
                details.add(d.toString());
            }
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!prices.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku);
        Bundle b = response(OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
