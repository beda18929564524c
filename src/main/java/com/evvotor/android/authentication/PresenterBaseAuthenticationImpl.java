/*
 * Drives an authentication screen: it validates what the user types, calls the remote API through
 * RxJava for sign-in, registration, password reset and adding or changing a phone or email login,
 * and reports each outcome back to the view. Registration chains into the token request, which
 * chains into the auth key exchange, which ends in the subclass's loadMainActivity. Each step
 * passes values forward through the SharedPreferences keys "login", "password", "auth_type" and
 * "account_auth_token". The network calls shown run on a background scheduler and deliver on the
 * main thread. Their subscriptions collect in one CompositeSubscription that onPause disposes and
 * many request methods re-create.
 */
package com.evvotor.android.authentication;

import android.content.SharedPreferences;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.auth.EventAuthAttempt;
import com.evvotor.android.analytics.auth.EventAuthRegister;
import com.evvotor.android.analytics.auth.EventAuthSuccess;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Auth;
import com.evvotor.android.api.models.Country;
import com.evvotor.android.api.models.ResetPassResult;
import com.evvotor.android.api.models.Token;
import com.evvotor.android.api.models.User;
import com.evvotor.tv.R;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Base presenter holding the shared request and validation logic; subclasses supply only
 * loadMainActivity, the step run after an auth key has been obtained.
 */
public abstract class PresenterBaseAuthenticationImpl implements PresenterAuthentication{

    public static final String TAG = PresenterBaseAuthenticationImpl.class.getCanonicalName();

    /**
     * Lower bound checked by isValidPassword; a five-character password fails and a six-character
     * one passes.
     */
    protected static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * Collects every in-flight API subscription; onPause unsubscribes and nulls it, and most
     * request methods create a fresh one when they find null.
     */
    protected CompositeSubscription compositeSubscription;
    protected ViewAuthentication authenticationView;
    /**
     * Set to true when addLogin or changeLogin learns a confirmation code was sent, and back to
     * false when those requests fail and App.handleError does not take the error.
     */
    protected boolean isCodeWasSended = false;
    protected NemoApi nemoApi;
    protected App app;
    protected SharedPreferences preferences;


    /**
     * Takes the shared app instance, API client and preferences from App, so App must already be
     * set up when a presenter is built.
     */
    public PresenterBaseAuthenticationImpl(ViewAuthentication _authenticationView) {
        app = App.getInstance();
        nemoApi = App.nemoApi;
        preferences = App.getPreferences();
        authenticationView = _authenticationView;
    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {
        // The boolean result is dropped; the call is made only so a badly formatted login shows
        // its error on the view as focus changes.
        isLoginValid(validateText);
    }

    /**
     * Checks run in order (empty login, login format, empty password) and only the first failure
     * reports an error. For example, login "abc" with an empty password gets the format error, and
     * the password is never checked.
     */
    protected boolean isDataValid(String login, String password) {
        boolean result = false;
        if (login.isEmpty())
            authenticationView.setErrorPhoneNumber(app.getString(R.string.emplty_field_error));
        else if (isLoginValid(login)) {
            if (password.isEmpty())
                authenticationView.setErrorPassword(app.getString(R.string.emplty_field_error));
            else
                result = true;
        }
        return result;
    }

    /**
     * An empty login counts as valid here and shows no error; isDataValid and resetPassword test
     * emptiness themselves. A non-empty login must look like either a phone number or an email.
     */
    protected boolean isLoginValid(String login) {
        boolean result = true;
        if (!login.isEmpty()) {
            if (!Utils.isPhoneNumber(login) && !Utils.isEmail(login)) {
                authenticationView.setErrorPhoneNumber(app.getString(R.string.phone_email_format_error));
                result = false;
            }
        }
        return result;
    }



    @Override
    public void onBackButtonClicked() {
        if(authenticationView != null)
            authenticationView.otherAuthenticateActivityLoad();
    }

    @Override
    public void onPause() {
        // Cancels pending requests so their callbacks do not reach a paused view. The field is
        // nulled because, in RxJava 1, a CompositeSubscription that has been unsubscribed
        // immediately unsubscribes anything added to it later.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }

    @Override
    public void onResume() {
        if(compositeSubscription == null)
            compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void authenticationSkiped() {
        // Skipping sign-in registers the device itself: its Android ID is the login, password and
        // phone code are empty, and the type is "uid". The normal register, token and key chain
        // then follows.
        registerUser(App.getAndroidId(), "" , "", "uid");
    }

    /**
     * Registers the user and then continues with
     * {@link PresenterBaseAuthenticationImpl#authenticateUser(String, String, String, String)}
     */
    protected void registerUser(final String login,
                                final String password,
                                final String phoneCode,
                                final String type) {

        // The register event is recorded before the request is sent, so it counts attempts
        // whatever the outcome.
        app.registerEvent(new EventAuthRegister(login, App.getAndroidId(),
                App.getInstance().getDeviceType(), App.getDeviceModel()));

        if (compositeSubscription == null)
            compositeSubscription = new CompositeSubscription();

        // Password and type are saved first because onCompleted reads them back from preferences
        // rather than from these parameters; onNext may replace the password with one issued by
        // the server.
        SharedPreferences.Editor editor = preferences.edit()
                .putString("password", password)
                .putString("auth_type", type);

        editor.apply();

        compositeSubscription.add(nemoApi.registerNewPassword(login, phoneCode, type, password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {

                    @Override
                    public void onCompleted() {
                        App.log(TAG, "user registered, try get token");
                        String login = preferences.getString("login", "");
                        String password = preferences.getString("password", "");
                        String type = preferences.getString("auth_type", "");
                        authenticateUser(login, phoneCode, password, type);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the chain here, because onCompleted, and with it
                        // authentication, is not called after onError.
                        authenticationView.showErrorDialog(e);
                        App.log(TAG, e);
                    }

                    @Override
                    public void onNext(User user) {
                        String userLogin = user.login;
                        // For a non-email login that starts with the phone code, only the last ten
                        // characters are kept. For example, code "1" and login "15550102030"
                        // become "5550102030".
                        if (!Utils.isEmail(user.login) && !phoneCode.isEmpty()
                                && userLogin.startsWith(phoneCode)) {

                            userLogin = user.login.substring(user.login.length() - 10);
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("login", userLogin);
                        // The stored password is replaced only when the server returns a non-empty
                        // one; otherwise the value saved before the request stays.
                        if (user.password != null && !user.password.equals("")) {
                            editor.putString("password", user.password);
                        }

                        editor.apply();
                    }
                })
        );

    }

    /**
     * Obtains the auth token and then continues with
     * {@link PresenterBaseAuthenticationImpl#getAuthKey()}
     */
    protected void authenticateUser(final String login,
                                    final String phoneCode,
                                    String password,
                                    final String type) {

        // Re-created here because onPause may have nulled it while the registration chain was
        // still running.
        if (compositeSubscription == null)
            compositeSubscription = new CompositeSubscription();

        String deviceModel = App.getDeviceModel();
        String deviceId = App.getAndroidId();

        // These saved credentials are what getAuthKey's successors and addLoginFirst later read,
        // especially "password" as the current password.
        SharedPreferences.Editor editor = preferences.edit()
                .putString("login", login)
                .putString("password", password)
                .putString("auth_type", type);

        editor.apply();

        compositeSubscription.add(nemoApi.registerPreparePassword(login, phoneCode, type, password, deviceModel, deviceId,
                App.getInstance().getDeviceType())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Token>() {

                    @Override
                    public void onNext(Token token) {
                        // Stored under the key that getAuthKey reads. onNext runs before
                        // onCompleted, so the token is already saved when getAuthKey starts.
                        preferences.edit().putString("account_auth_token", token.token).apply();
                        App.log(TAG, "auth token received");
                        app.registerEvent(new EventAuthAttempt(token.token));
                    }

                    @Override
                    public void onCompleted() {
                        App.log(TAG, "authenticateUser");
                        getAuthKey();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is always shown. API errors are also recorded as platform
                        // error events with their code and message, and App.handleError is handed
                        // every error.
                        authenticationView.showErrorDialog(e);
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable er = (ApiErrorThrowable)e;
                            app.registerEvent(new EventPlatformError(er.getCode(), er.getMessage()));
                        }
                        if (!App.handleError(e)) {
                        }

                        App.log(TAG + " registerPreparePassword ", e);
                    }
                }));
    }

    /**
     * Exchanges the stored auth token for an auth key and then loads the main screen.
     */
    private void getAuthKey() {
        if (compositeSubscription == null)
            compositeSubscription = new CompositeSubscription();

        // Sends the token saved by authenticateUser, or an empty string if none was ever stored.
        compositeSubscription.add(nemoApi.auth(preferences.getString("account_auth_token", ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Auth>() {

                    @Override
                    public void onNext(Auth auth) {
                        // The auth key is kept under "account_auth_key" before the success event
                        // is recorded.
                        preferences.edit().putString("account_auth_key", auth.authkey).apply();
                        App.log(TAG, "auth key received");
                        app.registerEvent(new EventAuthSuccess(auth.authkey, false));
                    }

                    @Override
                    public void onCompleted() {
                        App.log(TAG, "start app");
                        // Turns off the spinner that authenticateOrRegister switched on, then
                        // hands control to the subclass.
                        authenticationView.setShowLoadSpinner(false);
                        loadMainActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        authenticationView.showErrorDialog(e);
                        App.log(TAG + " getAuthKey ", e);
                    }
                })
        );
    }

    @Override
    public void getCountries() {
        // Only onNext updates the view, with the fetched country list; failures are logged and,
        // for API errors, recorded as events, but no dialog is shown.
        if (compositeSubscription == null)
            compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(nemoApi.getCountries()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Country>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiErrorThrowable) {
                                ApiErrorThrowable error = (ApiErrorThrowable) e;
                                app.registerEvent(new EventPlatformError(error.getCode(), error.getMessage()));
                        }
                        App.log(TAG + " getCountries ", e);
                    }

                    @Override
                    public void onNext(List<Country> countrys) {
                        authenticationView.showCountryData(countrys);
                    }
                })
        );
    }

    @Override
    public void resetPassword(String login, String phoneCode) {
        // Reset needs a non-empty login in a valid format. Phone logins are stripped of formatting
        // and typed "phone", and email logins are typed "email"; otherwise a toast is shown.
        if (isLoginValid(login) && !login.isEmpty()) {
            String type = "";
            if (Utils.isPhoneNumber(login)) {
                login = clearLogin(login);
                type = "phone";
            } else if (Utils.isEmail(login)) {
                type = "email";
            }
            if (compositeSubscription == null)
                compositeSubscription = new CompositeSubscription();
            // A separate variable is needed because type is reassigned above and so cannot be used
            // inside the anonymous subscriber; the view uses it to word the reset dialog.
            String finalType = type;
            compositeSubscription.add(nemoApi.resetPassword(login, phoneCode, type)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResetPassResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            App.log(TAG + " getCountries ", e);
                            authenticationView.showErrorDialog(e);
                        }

                        @Override
                        public void onNext(ResetPassResult resetPassResult) {
                            // The server's reset result and the login type go to the view
                            // together, which lets it tell a phone reset from an email reset.
                            authenticationView.showResetPasswordDialog(resetPassResult, finalType);
                        }
                    })
            );
        } else {
            errorToast(App.getContext().getString(R.string.incorrect_login));
        }
    }

    /**
     * Removes spaces, dashes, plus signs and parentheses so only the digits reach the API. For
     * example, "+1 (555) 010-20-30" becomes "15550102030".
     */
    public String clearLogin(String login) {
        login = login.replace(" ", "");
        login = login.replace("-", "");
        login = login.replace("+", "");
        login = login.replace("(", "");
        login = login.replace(")", "");
        return login;
    }

    public void errorToast(String msg) {
        Utils.showToast(app, msg);
    }

    /**
     * Starts the auth or registration process from the UI.
     */
    public void authenticateOrRegister(boolean authenticate, String login, String password, String phoneCode) {
        // After validation the phone format is tested before email. Phone logins are cleaned and
        // keep the phone code, while email logins send an empty code. The flag decides between
        // signing in and registering.
        if(isDataValid(login, password)) {
            authenticationView.setShowLoadSpinner(true);

            if (Utils.isPhoneNumber(login)) {
                login = clearLogin(login);
                if (authenticate) {
                    authenticateUser(login, phoneCode, password, "phone");
                } else
                    registerUser(login, password, phoneCode, "phone");
            } else if (Utils.isEmail(login)) {
                if (authenticate) {
                    authenticateUser(login, "", password, "email");
                } else
                    registerUser(login, password, "", "email");
            } else
                errorToast(App.getContext().getString(R.string.incorrect_login));
        } else {
            errorToast(App.getContext().getString(R.string.incorrect_fields));
        }
    }

    /**
     * Adds a login and sets a new password in one chain. flatMap starts changePassword only after
     * addAuthPrepare emits, and the new password is saved locally only after the change succeeds.
     */
    protected void addLoginFirst(String login, String password, String phoneCode, String authType) {
        if ("phone".equals(authType))
            login = clearLogin(login);
        compositeSubscription.add(App.nemoApi
                .addAuthPrepare(login, phoneCode, authType, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(result -> {
                    // The current password is read from preferences when the prepare step emits,
                    // so it is the one last saved by registerUser, authenticateUser or an earlier
                    // change.
                    return nemoApi.changePassword(App.getPreferences().getString("password", ""), password)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread());
                })
                .subscribe(result -> {
                    App.getPreferences().edit().putString("password", password).apply();
                    if (authType.equals("phone")) {
                        authenticationView.showSuccessDialog(app.getString(R.string.add_phone_successful));
                    } else if (authType.equals("email")) {
                        authenticationView.showSuccessDialog(app.getString(R.string.add_email_succesful));
                    }
                }, error -> {
                    if (error instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = ((ApiErrorThrowable) error);
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }
                    // The error dialog appears only when App.handleError reports that it did not
                    // handle the error itself.
                    if (!App.handleError(error))
                        authenticationView.showErrorDialog(error);
                })
        );

    }

    /**
     * Starts adding a phone or email login. When the server answers need_confirm, the view asks
     * for a code and the flag is set. Otherwise the login was added at once and a success dialog
     * is shown. addLoginComplete takes such a code.
     */
    public void addLogin(String login, String phoneCode, String authType) {

        if ("phone".equals(authType))
            login = clearLogin(login);


        compositeSubscription.add(App.nemoApi
                .addAuthPrepare(login, phoneCode, authType, false)

                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ResetPassResult resetPassResult) -> {
                    if (resetPassResult.need_confirm) {
                        if (authType.equals("phone")) {
                            authenticationView.enterCode(app.getString(R.string.confirmation_code_has_been_sent_to_phone));
                        } else if (authType.equals("email")) {
                            authenticationView.enterCode(app.getString(R.string.confirmation_code_has_been_sent_to_email));
                        }
                        isCodeWasSended = true;
                    } else {
                        if (authType.equals("phone")) {
                            authenticationView.showSuccessDialog(app.getString(R.string.add_phone_successful));
                        } else if (authType.equals("email")) {
                            authenticationView.showSuccessDialog(app.getString(R.string.add_email_succesful));
                        }
                    }
                }, (Throwable throwable) -> {
                    if (throwable instanceof ApiErrorThrowable) {
                        ApiErrorThrowable error = (ApiErrorThrowable) throwable;
                        app.registerEvent(new EventPlatformError(error.getCode(), error.getMessage()));
                    }
                    // The flag is cleared only in the branch where App.handleError declines the
                    // error, together with the error dialog.
                    if (!App.handleError(throwable)) {
                        authenticationView.showErrorDialog(throwable);
                        isCodeWasSended = false;
                    }
                })
        );
    }

    /**
     * Sends the confirmation code for a login being added. The phone login is cleaned the same way
     * as in addLogin so both requests carry the same value.
     */
    public void addLoginComplete(String login, String phoneCode, String authType, String code) {
        if ("phone".equals(authType))
            login = clearLogin(login);

        compositeSubscription.add(App.nemoApi
                .addAuthComplete(login, phoneCode, authType, code)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resetPassResult -> {
                    if (authType.equals("phone")) {
                        authenticationView.showSuccessDialog(app.getString(R.string.add_phone_successful));
                    } else if (authType.equals("email")) {
                        authenticationView.showSuccessDialog(app.getString(R.string.add_email_succesful));
                    }
                }, error -> {
                    if (error instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = ((ApiErrorThrowable) error);
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }
                    if (!App.handleError(error)) {
                        authenticationView.showErrorDialog(error);
                    }
                })
        );
    }

    /**
     * Unlike addLogin, any successful prepare response is taken to mean a code was sent; the view
     * is always asked for a code and the flag is set.
     */
    public void changeLogin(String login, String phoneCode, String authType) {
        if ("phone".equals(authType)) {
            login = clearLogin(login);
        }

        compositeSubscription.add(App.nemoApi
                .changeLoginPrepare(login, phoneCode, authType)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resetPassResult -> {
                    if (authType.equals("phone")) {
                        authenticationView.enterCode(app.getString(R.string.confirmation_code_has_been_sent_to_phone));
                    } else if (authType.equals("email")) {
                        authenticationView.enterCode(app.getString(R.string.confirmation_code_has_been_sent_to_email));
                    }
                    isCodeWasSended = true;
                }, errorResult -> {
                    if (errorResult instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = ((ApiErrorThrowable) errorResult);
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }
                    if (!App.handleError(errorResult)) {
                        authenticationView.showErrorDialog(errorResult);
                        isCodeWasSended = false;
                    }
                })
        );
    }

    /**
     * Only the login type and code are sent, so the login chosen in changeLogin is not repeated
     * here; the type picks the success message.
     */
    public void changeLoginComplete(String authType, String code) {
        compositeSubscription.add(App.nemoApi
                .changeLoginComplete(authType, code)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resetPassResult -> {
                    if (authType.equals("phone")) {
                        authenticationView.showSuccessDialog(app.getString(R.string.phone_has_been_changed_successful));
                    } else if (authType.equals("email")) {
                        authenticationView.showSuccessDialog(app.getString(R.string.email_has_been_changed_successful));
                    }
                }, error -> {
                    if (error instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = ((ApiErrorThrowable) error);
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }
                    if (!App.handleError(error)) {
                        authenticationView.showErrorDialog(error);
                    }
                })
        );
    }

    /**
     * Reports through the phone-number error setter when the login is empty or not in phone
     * format.
     */
    protected boolean isValidPhone(String login) {
        boolean result = false;
        if (!login.isEmpty() && Utils.isPhoneNumber(login))
            result = true;
        else
            authenticationView.setErrorPhoneNumber(app.getString(R.string.phone_format_error));
        return result;
    }

    /**
     * Only the length is checked against PASSWORD_MIN_LENGTH; the content of the password is not
     * examined.
     */
    protected boolean isValidPassword(String pass) {
        boolean result = true;
        if (pass.length() < PASSWORD_MIN_LENGTH) {
            authenticationView.setErrorPassword(app.getString(R.string.password_format_error));
            result = false;
        }
        return result;
    }

    /**
     * Email errors are reported through setErrorPhoneNumber, the same setter used for every login
     * error in this class.
     */
    protected boolean isValidEmail(String login) {

        boolean result = false;
        if (!login.isEmpty() && Utils.isEmail(login))
            result = true;
        else
            authenticationView.setErrorPhoneNumber(app.getString(R.string.email_format_error));
        return result;
    }

    /**
     * An empty code is reported through the password error setter; any non-empty code passes.
     */
    protected boolean isValidCode(String code) {
        boolean result = true;
        if (code.isEmpty()) {
            authenticationView.setErrorPassword(app.getString(R.string.enter_confimation_code));
            result = false;
        }
        return result;
    }

    /**
     * Called from getAuthKey's onCompleted once the auth key is stored; each subclass chooses what
     * to open next.
     */
    protected abstract void loadMainActivity();

}
