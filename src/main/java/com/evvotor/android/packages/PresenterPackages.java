/*
 * Contract of the package purchase presenter: start a purchase for a product id, take billing
 * activity results, verify a payment, refresh a package by id, and release on destroy.
 */
package com.evvotor.android.packages;

import android.app.Activity;
import android.content.Intent;

import com.evvotor.android.api.models.PurchaseVerifyData;
import com.evvotor.android.googleinapputils.Purchase;

public interface PresenterPackages {
    void startPurchaseFlow(final Activity activity, String product_id);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void veryfyPayment(PurchaseVerifyData purchaseVerifyData, Purchase purchase);

    void refreshPackages(long id);
}
