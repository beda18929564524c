/*
 * Drives the sign-in and account screens as Robolectric activities against the server StandIn
 * starts. type and next work through the same field and button ids on every screen. Outcomes are
 * read from the activity started next, toasts, field errors and the dialog text that
 * Flow.dialogAfter returns. canLogIn checks the server through App.nemoApi without any screen.
 * Every test uses its own logins, because the server and its accounts outlive a test. App.appType
 * is static, so it is reset to PHONE before each test, and the TV tests switch it as they go.
 */
package com.evvotor.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepFragment;

import com.evvotor.android.App;
import com.evvotor.android.BillingStandIn;
import com.evvotor.android.StandIn;
import com.evvotor.android.Utils;
import com.evvotor.android.authentication.add_email.ActivityAddEmailFirst;
import com.evvotor.android.authentication.add_phone.ActivityAddPhone;
import com.evvotor.android.authentication.change_email.ActivityChangeEmail;
import com.evvotor.android.authentication.change_password.ActivityChangePassword;
import com.evvotor.android.authentication.change_phone.ActivityChangePhone;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.authentication.registration.ActivityRegistration;
import com.evvotor.android.authentication.skip_authentication.ActivitySkipAuthentication;
import com.evvotor.android.launch.ActivitySplash;
import com.evvotor.android.launch.Flow;
import com.evvotor.android.main.PhoneActivityMain;
import com.evvotor.android.offer.ActivityOffer;
import com.evvotor.stub.NemoStubServer;
import com.evvotor.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.dialogAfter;
import static com.evvotor.android.launch.Flow.get;
import static com.evvotor.android.launch.Flow.open;
import static com.evvotor.android.launch.Flow.signIn;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration, login, skipping sign-in with the device account, and changing logins, on the sign-in
 * screens against the stand-in server; the error-code dialogs and the login validation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Flow.DeviceApp.class)
public class AuthenticationTest {

    /**
     * Kept so that confirmed can read the code the server last issued for a login.
     */
    private NemoStubServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // appType is static, so a TV value left by an earlier test would otherwise carry over.
        App.appType = App.AppType.PHONE;
    }

    /**
     * On the password-change screen, the test passes the old password as login and the new one as
     * password, so both fields are filled through this one helper.
     */
    private static void type(Activity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login_edit_text)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.login_next_button).performClick();
    }

    private static boolean canLogIn(String login, String type, String password) {
        // A token comes back only when the server accepts the login and password; the other
        // arguments are fixed values.
        return get(App.nemoApi.registerPreparePassword(login, "7", type, password, "m", "d", "android_phone")).token != null;
    }

    @Test
    public void registerWithPhoneThroughSplashToMain() {
        ActivityRegistration registration = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        type(registration, "9161234567", "secret1");
        // The phone field shows the ten typed digits formatted, yet after next the preferences
        // hold the bare digits.
        assertEquals("916 123-45 67", ((EditText) registration.findViewById(R.id.login_edit_text)).getText().toString());
        next(registration);
        started(ActivitySplash.class);
        assertEquals("9161234567", App.getPreferences().getString("login", null));

        // The billing binding is installed before the splash is built, so the splash finds the
        // billing service when it starts.
        BillingStandIn.install(RuntimeEnvironment.getApplication());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The activation button is pressed only once the splash shows its action layout;
        // activation leads to the main screen with the success toast and a loaded category list.
        await(() -> splash.findViewById(R.id.splash_action_layout).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.splash_activate_button).performClick();
        started(PhoneActivityMain.class);
        assertEquals(splash.getString(R.string.action_activate_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(App.categories.isEmpty());
    }

    @Test
    public void onTvTheEulaMustBeTickedAndItsLinkOpensTheOfferWithoutButtons() {
        App.appType = App.AppType.TV;
        ActivityRegistration registration = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        type(registration, "tv3@example.com", "secret1");
        next(registration);
        // On TV, next with the EULA box unticked only shows a toast and registers nothing.
        assertEquals(registration.getString(R.string.agree_eula_error_title), ShadowToast.getTextOfLatestToast());

        // The EULA title opens the offer screen for reading only, so its buttons are hidden.
        registration.findViewById(R.id.eula_title_textview).performClick();
        Activity offerScreen = open(ActivityOffer.class);
        assertEquals(View.GONE, offerScreen.findViewById(R.id.offer_buttons_layout).getVisibility());

        ((CheckBox) registration.findViewById(R.id.eula_checkbox)).setChecked(true);
        // With the box ticked, the same form goes through, and the server then accepts the new
        // login and password.
        next(registration);
        started(ActivitySplash.class);
        assertTrue(canLogIn("tv3@example.com", "email", "secret1"));
    }

    @Test
    public void logInAfterTheErrorDialogsAndAForgottenPassword() {
        get(App.nemoApi.registerNewPassword("login4@example.com", "", "email", "secret1"));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // With both fields empty, next sets an error on the login field instead of calling the
        // server.
        next(login);
        assertEquals(login.getString(R.string.emplty_field_error),
                ((EditText) login.findViewById(R.id.login_edit_text)).getError().toString());

        type(login, "login4@example.com", "wrong12");
        // A wrong password and an unknown login each lead to their own error dialog.
        assertEquals(login.getString(R.string.wrong_password_error_title), dialogAfter(() -> next(login)));
        type(login, "nobody4@example.com", "secret1");
        assertEquals(login.getString(R.string.no_such_user_error_title), dialogAfter(() -> next(login)));

        type(login, "login4@example.com", "");
        // Forgot-password needs only the login; the dialog reads the new_password string followed
        // by the new password, so the text after that prefix is typed as the password, e.g. prefix
        // then "k3x9" gives "k3x9".
        String reset = dialogAfter(() -> login.findViewById(R.id.forgot_password).performClick());
        assertTrue(reset.startsWith(login.getString(R.string.new_password)));
        type(login, "login4@example.com", reset.substring(login.getString(R.string.new_password).length()));
        next(login);
        started(ActivitySplash.class);
        // A successful login stores a non-empty account_auth_key.
        assertFalse(App.getPreferences().getString("account_auth_key", "").isEmpty());
    }

    @Test
    public void registrationDialogsForATakenLoginAShortPasswordAndNoServer() throws IOException {
        get(App.nemoApi.registerNewPassword("taken@example.com", "", "email", "secret1"));
        ActivityRegistration registration = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        type(registration, "taken@example.com", "secret1");
        // The login was registered just before, so this attempt is refused; the three-character
        // password is refused next.
        assertEquals(registration.getString(R.string.user_already_exist), dialogAfter(() -> next(registration)));
        type(registration, "fresh@example.com", "123");
        assertEquals(registration.getString(R.string.too_short_password_error_title), dialogAfter(() -> next(registration)));

        // With the server out of reach, the screen says so instead of spinning on.
        StandIn.noServer();
        // noServer leaves nemo.url pointing at a closed port for the rest of this test; setUp of
        // the next test calls StandIn.start, which points it back.
        type(registration, "fresh@example.com", "secret1");
        assertEquals(registration.getString(R.string.smth_went_wrong), dialogAfter(() -> next(registration)));
    }

    @Test
    public void skipSignInConfirmOfferAndTheDeviceAccount() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.skip_button).performClick();
        // The skip button starts the confirmation screen, whose intent is kept to build both the
        // phone and the TV form.
        Intent confirm = started(ActivitySkipAuthentication.class);
        ActivityController<ActivitySkipAuthentication> turned = Robolectric.buildActivity(ActivitySkipAuthentication.class, confirm).setup();
        // Turned, the phone screen keeps its buttons.
        Activity skip = turned.recreate().get();
        // After recreate, the rebuilt phone screen still has a working agree button that ends with
        // RESULT_OK.
        skip.findViewById(R.id.agree_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(skip).getResultCode());
        App.appType = App.AppType.TV;
        Activity tvSkip = Robolectric.buildActivity(ActivitySkipAuthentication.class, confirm).setup().get();
        // The TV form is a guided step; clicking its action at index 1 also ends with RESULT_OK.
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(tvSkip.getFragmentManager());
        step.onGuidedActionClicked(step.getActions().get(1));
        assertEquals(Activity.RESULT_OK, shadowOf(tvSkip).getResultCode());
        // Switched back, so the rest of the flow runs the phone screens.
        App.appType = App.AppType.PHONE;

        // The confirmation's OK result is handed to the login screen directly; the login screen
        // then opens the offer, and agreeing to it signs in with the uid auth type.
        shadowOf(login).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        Activity offerScreen = open(ActivityOffer.class);
        offerScreen.findViewById(R.id.agree_button).performClick();
        started(ActivitySplash.class);
        assertEquals("uid", App.getPreferences().getString("auth_type", null));
        assertFalse(App.getPreferences().getString("account_auth_key", "").isEmpty());
    }

    /** Runs one account screen as the profile opens it, up to its success message. */
    private String success(Class<? extends Activity> screen, String login, String password) {
        // Builds the screen, fills both fields, presses next and returns the text of the dialog
        // that follows.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        type(activity, login, password);
        return dialogAfter(() -> next(activity));
    }

    private String confirmed(Class<? extends Activity> screen, String login) {
        // Two rounds: next with only the login asks the server for a code, and that first dialog's
        // text is ignored; next with the code in the password field completes the change.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        type(activity, login, "");
        dialogAfter(() -> next(activity));
        // Spaces are stripped, so a login given in the formatted phone form, such as "916 123-45
        // 67", is looked up under its bare digits.
        String code = server.lastCode(login.replaceAll(" ", ""));
        assertNotNull(code);
        type(activity, login, code);
        return dialogAfter(() -> next(activity));
    }

    @Test
    public void addAndChangeLoginsAndPassword() {
        // The steps must run in this order: adding the email sets secret6, the password change
        // needs secret6 and sets secret7, and both changed logins must then accept secret7.
        signIn("device-logins", "uid", "");
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.add_email_succesful), success(ActivityAddEmailFirst.class, "first6@example.com", "secret6"));
        assertEquals(app.getString(R.string.add_phone_successful), confirmed(ActivityAddPhone.class, "9036660001"));
        assertEquals(app.getString(R.string.password_change_successful), success(ActivityChangePassword.class, "secret6", "secret7"));
        assertEquals(app.getString(R.string.email_has_been_changed_successful), confirmed(ActivityChangeEmail.class, "second6@example.com"));
        assertEquals(app.getString(R.string.phone_has_been_changed_successful), confirmed(ActivityChangePhone.class, "9036660002"));

        assertTrue(canLogIn("second6@example.com", "email", "secret7"));
        assertTrue(canLogIn("9036660002", "phone", "secret7"));
    }

    @Test
    public void loginValidationTakesTheFormattedPhoneOrAnEmail() {
        // A phone number counts only with all ten digits in the formatted form, and an email needs
        // something after the @.
        assertTrue(Utils.isPhoneNumber("916 123-45 67"));
        assertFalse(Utils.isPhoneNumber("916 123-45"));
        assertFalse(Utils.isPhoneNumber("user@example.com"));
        assertTrue(Utils.isEmail("user@example.com"));
        assertFalse(Utils.isEmail("user@"));
    }
}
