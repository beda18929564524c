/*
 * Checks the packages list, the user's subscriptions, the profile, stream quality, support and the
 * offer page of PhoneActivityMain, for the user signed in by PhoneCase. Each test picks a drawer
 * entry by group and child, reads the fragment it placed with shown(), finds list rows by their
 * tag with row(), and checks the next activity with started() or open(). Server-side state, such
 * as an activated promo or a missing server, is set up through App.nemoApi or StandIn before
 * start() or before the drawer entry is chosen.
 */
package com.evvotor.android.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.launch.Flow;
import com.evvotor.android.authentication.add_email.ActivityAddEmailFirst;
import com.evvotor.android.authentication.add_phone.ActivityAddPhone;
import com.evvotor.android.authentication.add_phone.ActivityAddPhoneFirst;
import com.evvotor.android.authentication.change_email.ActivityChangeEmail;
import com.evvotor.android.authentication.change_password.ActivityChangePassword;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.packages.PhoneActivityBuyPackageError;
import com.evvotor.android.packages.PhoneActivityPackageDetail;
import com.evvotor.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.get;
import static com.evvotor.android.launch.Flow.open;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Packages and the settings of the phone drawer, against the stand-in server.
 */
public class PhoneMenuTest extends PhoneCase {

    /**
     * Reads the text of a TextView on that activity; the id must belong to a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void packagesOpenTheirDetailAndEmptySubscriptionsLeadToThem() {
        start();
        // Child -1 clicks group 1 itself, which shows the list of all packages.
        drawer(1, -1);
        PhoneListPackagesFragment packs = shown();
        // Clicking a package row sets App.currentPackages and starts its detail, which open() then
        // builds with that intent.
        row(packs.gridView, o -> ((Packages) o).name.equals("Кино")).performClick();
        Activity detail = open(PhoneActivityPackageDetail.class);
        assertTrue(text(detail, R.id.phone_package_detail_price_text).startsWith("149 "));
        assertEquals(App.currentPackages.description, text(detail, R.id.phone_package_detail_decsription_text));
        // A new user owns nothing, so the buy button shows and the remaining-days layout stays
        // hidden.
        assertEquals("3 ", text(detail, R.id.phone_package_detail_channel_numbers_text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.phone_package_detail_buy_button).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.program_package_detail_rest_layout).getVisibility());

        // Group 2, child 2 is the user's own packages; a new user has none, so the empty layout
        // shows.
        drawer(2, 2);
        PhoneListPackagesFragment mine = shown();
        await(() -> mine.getView().findViewById(R.id.main_empty_layout).getVisibility() == View.VISIBLE);
        mine.getView().findViewById(R.id.goto_packages_button).performClick();
        // goto_packages replaces the fragment, so this waits until the container holds a different
        // one.
        PhoneListPackagesFragment all = await(() -> shown() != mine ? shown() : null);
        row(all.gridView, o -> ((Packages) o).name.equals("Детский"));
        // The full list holds 4 packages once "Детский" has been drawn.
        assertEquals(4, all.gridView.getAdapter().getItemCount());
    }

    @Test
    public void registerToBuyLeadsToAddPhoneOrEmail() {
        // The buy-error screen needs no extras; each of its two buttons starts the matching
        // add-login screen.
        Robolectric.buildActivity(PhoneActivityBuyPackageError.class).setup().get()
                .findViewById(R.id.package_error_add_phone_button).performClick();
        started(ActivityAddPhoneFirst.class);
        Robolectric.buildActivity(PhoneActivityBuyPackageError.class).setup().get()
                .findViewById(R.id.package_error_add_email_button).performClick();
        started(ActivityAddEmailFirst.class);
    }

    @Test
    public void subscriptionShowsItsDaysLeftAndIsNotReloadedWhileValid() {
        // The stand-in's promo action gives the user the sports package for 7 days.
        get(App.nemoApi.activateAction(501));
        // Reloaded so App.packages carries have set to true for the activated package.
        Flow.loadCatalogue();
        Packages sport = App.packages.stream().filter(p -> p.have).findFirst().get();
        // Renaming the cached entry shows whether the list reads App.packages or asks the server:
        // only the cached copy is called "cached".
        sport.name = "cached";
        start();
        drawer(2, 2);
        PhoneListPackagesFragment mine = shown();
        View card = row(mine.gridView, o -> true);
        // Only the one owned package is listed.
        assertEquals(1, mine.gridView.getAdapter().getItemCount());
        assertEquals("cached", ((Packages) card.getTag()).name);
        // A little under seven days are left right after activation, so the card counts 6 days.
        assertTrue(((TextView) card.findViewById(R.id.phone_package_item_rest_text)).getText().toString().contains("6 дн"));
        card.performClick();
        Activity detail = open(PhoneActivityPackageDetail.class);
        assertTrue(text(detail, R.id.program_package_detail_rest_text).startsWith("6 "));
        // An owned package shows no buy button on its detail.
        assertEquals(View.GONE, detail.findViewById(R.id.phone_package_detail_buy_button).getVisibility());

        // An expired package makes the list ask the server again.
        sport.valid_before = System.currentTimeMillis() / 1000 - 60;
        // With valid_before 60 seconds in the past, the all-packages list reloads, and the
        // server's name "Спорт" replaces the renamed cached entry.
        drawer(1, -1);
        PhoneListPackagesFragment all = shown();
        row(all.gridView, o -> ((Packages) o).name.equals("Спорт"));
    }

    @Test
    public void profileShowsTheUserOpensLoginChangesAndLogsOut() {
        start();
        drawer(2, 0);
        View profile = ((Fragment) shown()).getView();
        TextView email = profile.findViewById(R.id.phone_settings_email_text);
        // The profile fills in after its request answers, so this waits for the e-mail to equal
        // the signed-in login.
        await(() -> email.getText().toString().equals(login));
        // The new user has no phone, so the phone field shows the add title.
        assertEquals(main.getString(R.string.add_title),
                ((TextView) profile.findViewById(R.id.phone_settings_phone_number_text)).getText().toString());
        profile.findViewById(R.id.phone_settings_phone_text_layout).performClick();
        started(ActivityAddPhone.class);
        profile.findViewById(R.id.phone_settings_email_layout).performClick();
        started(ActivityChangeEmail.class);
        profile.findViewById(R.id.phone_account_change_password_button).performClick();
        started(ActivityChangePassword.class);

        // Logging out asks first; the positive button confirms.
        profile.findViewById(R.id.phone_account_logout_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = started(ActivityLogin.class);
        // Masking with the flag checks that FLAG_ACTIVITY_CLEAR_TASK is set, whatever other flags
        // the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("", App.getPreferences().getString("account_auth_key", null));
        assertEquals("", App.getPreferences().getString("password", null));
        // Logout clears the stored key and password to empty strings and empties the cached
        // categories and packages.
        assertTrue(App.categories.isEmpty() && App.packages.isEmpty());
    }

    @Test
    public void profileOfAnAnonymousUserShowsItsUidAndOffersToAddALogin() {
        String uid = UUID.randomUUID().toString();
        // Type "uid" with an empty password signs in a user with no e-mail or phone; Flow.signIn
        // then uses the password the server returns.
        Flow.signIn(uid, "uid", "");
        start();
        drawer(2, 0);
        View profile = ((Fragment) shown()).getView();
        TextView id = profile.findViewById(R.id.phone_settings_nemo_id_text);
        await(() -> id.getText().toString().equals(uid));
        // With no e-mail the e-mail row is hidden and the add buttons are offered.
        assertEquals(View.GONE, profile.findViewById(R.id.phone_settings_email_layout).getVisibility());
        profile.findViewById(R.id.phone_add_phone_button).performClick();
        started(ActivityAddPhoneFirst.class);
        profile.findViewById(R.id.phone_add_email_button).performClick();
        started(ActivityAddEmailFirst.class);
    }

    @Test
    public void chosenQualityIsStoredAndShownSelected() {
        start();
        // Group 2, child 1 is stream quality; rows are tagged with their QualityTypes value.
        drawer(2, 1);
        RecyclerView qualities = main.findViewById(R.id.settings_video_quality_recyclerView);
        View medium = row(qualities, o -> o == UtilsApi.QualityTypes.MEDIUM).findViewById(R.id.phone_stream_settings_item_text);
        // The list offers 4 qualities.
        assertEquals(4, qualities.getAdapter().getItemCount());
        medium.performClick();
        assertEquals(UtilsApi.QualityTypes.MEDIUM, App.getInstance().getSelectedQuality());
        // The row is looked up again after the click, since the list may rebind its views when the
        // choice changes.
        assertTrue(row(qualities, o -> o == UtilsApi.QualityTypes.MEDIUM).findViewById(R.id.phone_stream_settings_item_text).isSelected());
    }

    @Test
    public void supportMailsTheSupportAddressAndTheOfferReloadsAfterAnError() throws Exception {
        start();
        // Group 2, child 3 is support; its text button sends a chooser, not a mail intent.
        drawer(2, 3);
        ((Fragment) shown()).getView().findViewById(R.id.phone_support_text_button).performClick();
        Intent chooser = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser under EXTRA_INTENT, and its first address is the
        // app's support e-mail string.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.support_email_nemo_tv), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With no server, the offer page (group 2, child 4) fails its load and shows the empty
        // layout with a reload button.
        StandIn.noServer();
        drawer(2, 4);
        View offer = ((Fragment) shown()).getView();
        await(() -> offer.findViewById(R.id.offer_empty_layout).getVisibility() == View.VISIBLE);
        // The server address is restored before reload so the second load succeeds.
        System.setProperty("nemo.url", server.url());
        offer.findViewById(R.id.reload_offer_button).performClick();
        WebView page = offer.findViewById(R.id.offer_web_view);
        await(() -> page.getVisibility() == View.VISIBLE);
        // The page is loaded as data with a base URL, so its text is read from the shadow's last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Пользовательское соглашение"));
    }
}
