package com.evvotor.android.packages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.BillingStandIn;
import com.evvotor.android.StandIn;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.User;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

    private static final String SKU = "nemo.package.kino";
    private Application app;

    @Before
    public void setUp() {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs a new user in as the login or offer screen does; returns the package SKU from list_tarifs. */
    private static Packages login(boolean anonymous) {
        String type = anonymous ? NemoApi.AUTH_TYPE_UID : NemoApi.AUTH_TYPE_EMAIL;
        String login = UUID.randomUUID() + (anonymous ? "" : "@example.com");
        User user = App.nemoApi.registerNewPassword(login, "", type, anonymous ? "" : "secret1").toBlocking().single();
        String password = anonymous ? user.password : "secret1";
        App.nemoApi.auth(App.nemoApi.registerPreparePassword(login, "", type, password, App.getDeviceModel(),
                "device", "android_phone").toBlocking().single().token).toBlocking().single();
        return tarif();
    }

    private static Packages tarif() {
        for (Packages p : App.nemoApi.listTarifs().timeout(10, TimeUnit.SECONDS).toBlocking().single()) {
            if (SKU.equals(p.google_product_id)) return p;
        }
        throw new AssertionError(SKU);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 200);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private Activity phoneBuy(Packages pack) throws InterruptedException {
        App.currentPackages = pack;
        Activity activity = Robolectric.buildActivity(PhoneActivityPackageDetail.class).setup().get();
        activity.findViewById(R.id.phone_package_detail_buy_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private Activity tvBuy(Packages pack) {
        App.currentPackages = pack;
        App.setSelectedProgramIconDrawable(app.getDrawable(R.mipmap.packages_list_item_bg));
        App.setBackgroundDrawable(null);
        Activity activity = Robolectric.buildActivity(TVActivityPackagesDetail.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        findButton(activity.getWindow().getDecorView(), activity.getString(R.string.buy_for)).performClick();
        return activity;
    }

    private static Button findButton(View view, String prefix) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith(prefix)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = findButton(((ViewGroup) view).getChildAt(i), prefix);
            if (b != null) return b;
        }
        return null;
    }

    private void assertErrorDialogAndHelperDisposed() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.package_activate_error).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertHelperDisposed();
    }

    private void assertHelperDisposed() {
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void phoneUnknownSkuGivesTheErrorAndThenTheStorePrice() throws Exception {
        BillingStandIn.install(app);
        BillingStandIn.setStorePrice(SKU, 129.5);
        Packages pack = login(false);
        assertEquals(149f, pack.price, 0);
        pack.google_product_id = "nemo.package.unknown";
        phoneBuy(pack);
        assertErrorDialogAndHelperDisposed();

        // OK reloads the package; its price now comes from the store's inventory, in whole roubles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity shown = Robolectric.buildActivity(PhoneActivityPackageDetail.class, next[0]).setup().get();
        assertEquals("129 " + app.getString(R.string.rubl_simbol),
                ((TextView) shown.findViewById(R.id.phone_package_detail_price_text)).getText().toString());
    }

    @Test
    public void phoneWithoutBillingGivesTheError() throws Exception {
        phoneBuy(login(false));
        assertErrorDialogAndHelperDisposed();
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void tvBuyEndsUnpaidAndThePackageStaysUnbought() throws Exception {
        BillingStandIn.install(app);
        Activity activity = tvBuy(login(false));
        waitFor(() -> BillingStandIn.completePurchase(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertHelperDisposed();
        assertFalse(tarif().have);
    }

    @Test
    public void phonePaidPurchaseIsRefusedAtTheSignatureCheck() throws Exception {
        BillingStandIn.install(app);
        BillingStandIn.setPaid(true);
        Activity activity = phoneBuy(login(false));
        waitFor(() -> BillingStandIn.completePurchase(activity));
        assertErrorDialogAndHelperDisposed();
        assertFalse(tarif().have);
    }

    @Test
    public void phoneAnonymousUserIsSentToAddALogin() throws Exception {
        BillingStandIn.install(app);
        phoneBuy(login(true));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PhoneActivityBuyPackageError.class.getName(), next[0].getComponent().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void tvAnonymousUserIsAskedToAddALogin() throws Exception {
        BillingStandIn.install(app);
        tvBuy(login(true));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tv_need_register_to_buy_title), shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
