/*
 * Drives the purchase of one package, found in the server's tariff list by its store SKU, from the
 * phone or TV detail screen. Each test signs in a new user, may install BillingStandIn and set its
 * store price or paid flag, opens the detail screen with App.currentPackages set and presses buy.
 * It then checks the outcome: an error dialog, a redirect to a login screen, or an unpaid finish.
 * Most tests also check that the billing connection ended released, with exactly one unbind, and
 * that the package's have flag on the server stays false.
 */
package com.evvotor.android.packages;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.BillingStandIn;
import com.evvotor.android.StandIn;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.launch.Flow;
import com.evvotor.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.click;
import static com.evvotor.android.launch.Flow.open;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a package from its detail screen, phone and TV, through PresenterPackagesImpl,
 * NemoPurchaseApi and IabHelper to the Play billing stand-in, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagePurchaseTest {

    /**
     * The store product id tarif() uses to pick the package from listTarifs.
     */
    private static final String SKU = "nemo.package.kino";
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Signs a new user in as the login or offer screen does; returns the package from list_tarifs. */
    private static Packages login(boolean anonymous) {
        // Anonymous users get a bare UUID, uid auth and an empty password; others get an e-mail
        // address, e-mail auth and a fixed password.
        Flow.signIn(UUID.randomUUID() + (anonymous ? "" : "@example.com"),
                anonymous ? NemoApi.AUTH_TYPE_UID : NemoApi.AUTH_TYPE_EMAIL, anonymous ? "" : "secret1");
        return tarif();
    }

    private static Packages tarif() {
        for (Packages p : Flow.get(App.nemoApi.listTarifs())) {
            if (SKU.equals(p.google_product_id)) return p;
        }
        // The AssertionError carries the SKU so a missing package is named in the failure.
        throw new AssertionError(SKU);
    }

    private Activity phoneBuy(Packages pack) {
        App.currentPackages = pack;
        Activity activity = Robolectric.buildActivity(PhoneActivityPackageDetail.class).setup().get();
        activity.findViewById(R.id.phone_package_detail_buy_button).performClick();
        // Confirms the dialog the buy button opens, which starts the billing flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private Activity tvBuy(Packages pack) {
        App.currentPackages = pack;
        App.setSelectedProgramIconDrawable(app.getDrawable(R.mipmap.packages_list_item_bg));
        App.setBackgroundDrawable(null);
        Activity activity = Robolectric.buildActivity(TVActivityPackagesDetail.class).setup().get();
        // The price is cast to int, so a price of 149.0 gives a label of buy_for, then "149", then
        // rubles.
        String buy = activity.getString(R.string.buy_for) + (int) pack.price + activity.getString(R.string.rubles);
        click(activity, buy);
        return activity;
    }

    private void assertErrorDialogAndHelperDisposed() {
        // Polls until the latest dialog is showing and its message is package_activate_error,
        // since the billing reply arrives asynchronously.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.package_activate_error).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertHelperDisposed();
    }

    private void assertHelperDisposed() {
        // No connection left bound and exactly one recorded unbind together show the helper
        // released its single billing connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void phoneUnknownSkuGivesTheErrorAndThenTheStorePrice() {
        BillingStandIn.install(app);
        // The store price 129.5 differs from the server's 149 so the reload below can tell which
        // one is shown.
        BillingStandIn.setStorePrice(SKU, 129.5);
        Packages pack = login(false);
        assertEquals(149f, pack.price, 0);
        // An id the store does not know makes the purchase fail with the error dialog.
        pack.google_product_id = "nemo.package.unknown";
        phoneBuy(pack);
        assertErrorDialogAndHelperDisposed();

        // OK reloads the package; its price now comes from the store's inventory, in whole roubles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity shown = open(PhoneActivityPackageDetail.class);
        // 129.5 from the store is shown as "129" followed by a space and the rouble symbol.
        assertEquals("129 " + app.getString(R.string.rubl_simbol),
                ((TextView) shown.findViewById(R.id.phone_package_detail_price_text)).getText().toString());
    }

    @Test
    public void phoneWithoutBillingGivesTheError() {
        // Without BillingStandIn.install the phone flow still ends in the error dialog with the
        // helper released.
        phoneBuy(login(false));
        assertErrorDialogAndHelperDisposed();
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void tvBuyEndsUnpaidAndThePackageStaysUnbought() {
        BillingStandIn.install(app);
        Activity activity = tvBuy(login(false));
        // completePurchase is polled until it returns true; with no paid flag set the purchase
        // ends unpaid.
        await(() -> BillingStandIn.completePurchase(activity));
        // Idling the main looper runs any queued result handling before checking that no dialog
        // appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertHelperDisposed();
        assertFalse(tarif().have);
    }

    @Test
    public void phonePaidPurchaseIsRefusedAtTheSignatureCheck() {
        BillingStandIn.install(app);
        // A paid purchase reaches the signature check, which refuses it, so the error dialog shows
        // and the package stays unbought.
        BillingStandIn.setPaid(true);
        Activity activity = phoneBuy(login(false));
        await(() -> BillingStandIn.completePurchase(activity));
        assertErrorDialogAndHelperDisposed();
        assertFalse(tarif().have);
    }

    @Test
    public void phoneAnonymousUserIsSentToAddALogin() {
        BillingStandIn.install(app);
        // An anonymous buyer is sent to PhoneActivityBuyPackageError, and no billing connection
        // remains bound.
        phoneBuy(login(true));
        started(PhoneActivityBuyPackageError.class);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
