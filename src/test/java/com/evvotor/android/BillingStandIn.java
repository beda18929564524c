package com.evvotor.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.evvotor.stub.billing.StandInBillingService;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the Play billing stand-in (stubs/.../StandInBillingService) where IabHelper binds the billing
 * service, and plays its purchase screen: the screen's result goes back to the activity that opened
 * it. Only here can a purchase be made paid: the result then carries a purchase signed with no key the
 * app trusts, so the app's signature check refuses it.
 */
public class BillingStandIn {

    private static StandInBillingService service;
    private static boolean paid;

    public static void install(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        service = new StandInBillingService(app);
        paid = false;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void setStorePrice(String sku, double price) {
        service.setPrice(sku, price);
    }

    /**
     * Ends the purchase screen last opened from activity. Returns false if none was opened.
     */
    public static boolean completePurchase(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (request == null || screen == null || !StandInBillingService.ACTION_PURCHASE.equals(screen.getAction())) {
            return false;
        }
        if (paid) {
            String json = "{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"" + activity.getPackageName()
                    + "\",\"productId\":\"" + screen.getStringExtra("sku") + "\",\"purchaseTime\":"
                    + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token\"}";
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent()
                    .putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        } else {
            shadowOf(activity).callOnActivityResult(request.requestCode, StandInBillingService.RESULT_CODE,
                    StandInBillingService.resultData());
        }
        return true;
    }
}
