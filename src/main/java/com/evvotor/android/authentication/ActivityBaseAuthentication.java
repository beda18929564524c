/*
 * Shared base screen for the login and registration flows. onCreate picks a TV or phone layout,
 * takes its presenter from the subclass, and wires the login field, the code/password field, the
 * back and continue buttons and the country-code spinner to that presenter. The presenter reports
 * back through the ViewAuthentication callbacks implemented here, which show dialogs, field errors
 * and the progress bar, and which open other activities. Subclasses supply the path step, the
 * presenter, the initial field values, and whether leaving the login field hides the keyboard. The
 * static App.currentPath list gets "offer" pushed when the offer screen opens and its last step
 * popped on back or on a declined skip, and every change is sent through App.sendChangePathEvent.
 */
package com.evvotor.android.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.models.Country;
import com.evvotor.android.api.models.ResetPassResult;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.authentication.registration.ActivityRegistration;
import com.evvotor.android.authentication.skip_authentication.ActivitySkipAuthentication;
import com.evvotor.android.launch.ActivitySplash;
import com.evvotor.android.offer.ActivityOffer;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityBaseAuthentication extends Activity implements ViewAuthentication {
    /**
     * Request code visible to subclasses. onActivityResult here only handles SKIP_AUTH_REQUEST, so
     * a result returned under this code is left for a subclass to handle.
     */
    protected static final int SKIP_AUTH_AGREE_OFFER_REQUEST = 2;
    /**
     * Request code for the skip-confirmation screen that showConfirmationPopup opens;
     * onActivityResult matches on it.
     */
    private static final int SKIP_AUTH_REQUEST = 1;
    /**
     * Set in onCreate before any listener is registered; the listeners, onResume and onPause all
     * call into it.
     */
    protected PresenterAuthentication presenter;
    /**
     * Kept as a field so showCountryData can replace the entries of the same adapter the spinner
     * already holds.
     */
    private CountrySpinnerAdapter adapter;
    /**
     * Looked up by setShowLoadSpinner on its first call and cached after that.
     */
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must define every view id looked up below.
        if (App.appType == App.AppType.TV) {
            setContentView(R.layout.tv_activity_login_registration);
        } else if (App.appType == App.AppType.PHONE) {
            setContentView(R.layout.phone_activity_login_registration);
        } else {
            finish();
        }

        // Runs before getPresenterInstance, so the subclass's hook cannot rely on presenter being
        // set yet.
        changePath();

        presenter = getPresenterInstance();

        final EditText passwordEditText = findViewById(R.id.password_edit_text);
        // Whenever the password field loses focus, the soft keyboard is hidden.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    hideKeyboard(v);
                }
            }
        });

        final EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);

        // When the login field loses focus, its current text goes to the presenter; hiding the
        // keyboard here is left to the subclass's isNeedHideKeyboardOnLoginView.
        phoneOrEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    presenter.loginEditTextFocusedChanges(phoneOrEmailEditText.getText().toString());
                    if (isNeedHideKeyboardOnLoginView()) {

                        hideKeyboard(v);
                    }
                }
            }
        });

        Button backButton = findViewById(R.id.back_button);
        backButton.setText(getResources().getString(R.string.back_button_title));
        // On TV the back label is bold and upper-case; every other app type gets normal,
        // mixed-case text.
        if (App.appType == App.AppType.TV) {
            backButton.setTypeface(null, Typeface.BOLD);
            backButton.setAllCaps(true);
        } else {
            backButton.setTypeface(null, Typeface.NORMAL);
            backButton.setAllCaps(false);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackButtonClicked();
            }
        });

        // skip_button is hidden, and the same variable is then reused for login_next_button.
        Button nextButton = findViewById(R.id.skip_button);
        nextButton.setVisibility(View.GONE);

        nextButton = findViewById(R.id.login_next_button);
        nextButton.setText(R.string.continue_button_title);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are looked up again at click time, so the presenter gets the text as
                // it is at that moment, plus the selected phone code, which is an empty string
                // when nothing is selected.
                EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
                EditText codeEditText = findViewById(R.id.password_edit_text);
                presenter.onAuthenticationButtonClicked(phoneOrEmailEditText.getText().toString(),
                        codeEditText.getText().toString(),
                        getPhoneCode());
            }
        });

        // The EULA block and the forgot-password link are hidden and made unfocusable, so focus
        // navigation skips them on this screen.
        ViewGroup eulaLayout = findViewById(R.id.eula_layout);
        eulaLayout.setVisibility(View.GONE);
        eulaLayout.setFocusable(false);
        eulaLayout.setFocusableInTouchMode(false);

        TextView forgotPassword = findViewById(R.id.forgot_password);
        forgotPassword.setVisibility(View.GONE);
        forgotPassword.setFocusable(false);
        forgotPassword.setFocusableInTouchMode(false);

        // The spinner starts with one entry built from the russia_title string and code 7, so
        // getPhoneCode returns "7" until showCountryData replaces the list.
        List<Country> fakeCountryList = new ArrayList<>();
        fakeCountryList.add(new Country(getString(R.string.russia_title), 7));

        adapter = new CountrySpinnerAdapter(this, fakeCountryList);

        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        int resource;
        if (App.appType == App.AppType.TV) {
            resource = R.layout.tv_country_code_item_drop_down;
        } else {
            resource = R.layout.phone_country_code_item_drop_down;
        }
        // The drop-down item layout matches the app type, and the drop-down width comes from
        // Utils.getPopupWidth.
        adapter.setDropDownViewResource(resource);
        spinner.setAdapter(adapter);
        spinner.setDropDownWidth(Utils.getPopupWidth());

        // Runs last, so the subclass fills in its values only after every view above is
        // configured.
        setMainFieldsValue();
    }

    protected void hideKeyboard(View view) {
        // Uses the window token of the given view; flags 0 means no special hide conditions.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pushes the "offer" step and opens the offer screen with OFFER_NEED_BUTTONS_KEY false. After
     * a confirmed skip, onActivityResult opens the same screen with true instead.
     */
    protected void startOfferActivity() {
        App.currentPath.add("offer");
        App.sendChangePathEvent(); //offer

        Intent intent = new Intent(this, ActivityOffer.class);
        intent.putExtra("OFFER_NEED_BUTTONS_KEY", false);
        startActivity(intent);
    }

    protected String getPhoneCode() {
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        // Casts the selected item back to Country, because the adapter holds only Country entries.
        Country country = (Country) spinner.getSelectedItem();
        return (country != null) ? String.valueOf(country.phone_code) : "";
    }

    @Override
    public void showCountryData(List<Country> countries) {
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);

        adapter.clear();
        adapter.addAll(countries);
        adapter.notifyDataSetChanged();

        boolean isInRightCountry = false;
        // Example: with [A(current=false), B(current=true), C(current=true)], index 1 is selected
        // and the loop stops, so C is ignored.
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).current) {
                spinner.setSelection(i);
                isInRightCountry = true;
                break;
            }
        }
        if (!isInRightCountry) {
            App.getInstance().registerEvent(new EventViewSystemwindow(getApplicationContext().getString(R.string.message_content_is_available_only_in_russia)));

            AlertDialog.Builder builder = new AlertDialog.Builder(this).
                    setCancelable(false).
                    setMessage(R.string.message_content_is_available_only_in_russia).
                    setNegativeButton(R.string.ok, (dialog, id) -> dialog.dismiss());

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume requests the countries again, so showCountryData, and its notice when no
        // country is current, can run again after each return to this screen.
        presenter.onResume();
        presenter.getCountries();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with presenter.onResume above, so the presenter sees every pause and resume.
        presenter.onPause();
    }

    @Override
    public void setErrorPhoneNumber(String error) {
        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        // EditText.setError shows an error indicator on the login field; passing null clears it.
        phoneOrEmailEditText.setError(error);
    }

    @Override
    public void setErrorPassword(String error) {
        EditText passwordEditText = findViewById(R.id.password_edit_text);
        // Same as setErrorPhoneNumber, but for the password/code field.
        passwordEditText.setError(error);
    }

    /**
     * Subclass hook, called first in onCreate after the layout is set.
     */
    abstract protected void changePath();

    /**
     * Checked each time the login field loses focus.
     */
    abstract protected boolean isNeedHideKeyboardOnLoginView();

    /**
     * Called once in onCreate; the returned object is kept in presenter for the life of the
     * activity.
     */
    abstract protected PresenterAuthentication getPresenterInstance();

    /**
     * Called at the very end of onCreate, after all views are wired.
     */
    abstract protected void setMainFieldsValue();

    public void showConfirmationPopup() {
        // The message comes from getMessageForSkipActivity, so subclasses can change it by
        // overriding. The answer comes back in onActivityResult under SKIP_AUTH_REQUEST.
        Intent intent = new Intent(this, ActivitySkipAuthentication.class);
        intent.putExtra("MESSAGE_STRING_KEY", getMessageForSkipActivity());
        startActivityForResult(intent, SKIP_AUTH_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK pushes "offer" and opens the offer screen with its buttons. Any other result,
        // including backing out of the skip screen, pops the last path step, but only if the list
        // is not empty. Other request codes are ignored here.
        if (requestCode == SKIP_AUTH_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                App.currentPath.add("offer");
                App.sendChangePathEvent(); //offer

                Intent intent = new Intent(this, ActivityOffer.class);
                intent.putExtra("OFFER_NEED_BUTTONS_KEY", true);
                startActivity(intent);
            } else {
                if (App.currentPath.size() > 0) {
                    App.currentPath.remove(App.currentPath.size() - 1);
                    App.sendChangePathEvent();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The logged id is the local class name joined with the back-press id, so each subclass
        // produces its own event name.
        App.getInstance().registerEvent(
                new EventButtonAction(
                        this.getLocalClassName() +
                                EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()
                )
        );
        // The size check keeps an empty path list from throwing on remove.
        if (App.currentPath.size() > 0) {
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }
        // Default back handling then finishes this activity.
        super.onBackPressed();
    }

    protected String getMessageForSkipActivity() {
        // Default text for the skip screen; subclasses may override this method.
        return getString(R.string.login_skip_dialog_desc);
    }

    @Override
    public void loadMainActivity() {
        setShowLoadSpinner(false);
        Intent intent = new Intent(this, ActivitySplash.class);
        // The splash screen starts in a new task, and this screen finishes so that back does not
        // return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void showErrorDialog(Throwable error) {
        // Every branch below builds a non-cancelable dialog after hiding the progress bar. A
        // Throwable that is not an ApiErrorThrowable gets a generic message and no analytics
        // event.
        setShowLoadSpinner(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (error instanceof ApiErrorThrowable) {
            ApiErrorThrowable e = (ApiErrorThrowable) error;
            switch (e.getCode()) {
                case ApiErrorThrowable.ERROR_PHONE_IN_USE: // user already exists
                    App.getInstance().registerEvent(
                            new EventViewSystemwindow(
                                    getApplicationContext().getString(R.string.error_title)
                            )
                    );
                    builder.setTitle(R.string.error_title)
                            .setCancelable(false)
                            .setMessage(R.string.user_already_exist)
                            .setNegativeButton(R.string.no,
                                    (dialog, id) -> dialog.dismiss())
                            .setPositiveButton(R.string.yes, (dialog, id) -> {
                                // Yes opens the login screen with the typed login passed as the
                                // "login" extra, then closes this screen.
                                Intent intent = new Intent(this, ActivityLogin.class);
                                EditText loginEditText = findViewById(R.id.login_edit_text);
                                intent.putExtra("login", loginEditText.getText().toString());
                                startActivity(intent);
                                finish();
                            });
                    break;
                case ApiErrorThrowable.ERROR_NO_SUCH_USER: // no such user
                    App.getInstance().registerEvent(
                            new EventViewSystemwindow(
                                    getApplicationContext().getString(R.string.no_such_user_error_title)
                            )
                    );
                    builder.setTitle(R.string.error_title)
                            .setCancelable(false)
                            .setMessage(R.string.no_such_user_error_title)
                            .setNegativeButton(R.string.no,
                                    (dialog, id) -> dialog.dismiss())
                            .setPositiveButton(R.string.yes, (dialog, id) -> {
                                // Yes opens the registration screen, prefilled the same way as the
                                // phone-in-use case, then closes this screen.
                                Intent intent = new Intent(this, ActivityRegistration.class);
                                EditText loginEditText = findViewById(R.id.login_edit_text);
                                intent.putExtra("login", loginEditText.getText().toString());
                                startActivity(intent);
                                finish();
                            });
                    break;
                case ApiErrorThrowable.ERROR_TOO_SHORT_PASSWORD: // invalid params
                    App.getInstance().registerEvent(
                            new EventViewSystemwindow(
                                    getApplicationContext().getString(R.string.wrong_password_error_title)
                            )
                    );
                    builder.setTitle(R.string.error_title)
                            .setCancelable(false)
                            .setMessage(R.string.too_short_password_error_title)
                            .setNegativeButton(R.string.ok,
                                    (dialog, id) -> dialog.dismiss());
                    break;
                case ApiErrorThrowable.ERROR_WRONG_PASSWORD: // wrong password
                    App.getInstance().registerEvent(
                            new EventViewSystemwindow(
                                    getApplicationContext().getString(R.string.wrong_password_error_title)
                            )
                    );
                    builder.setTitle(R.string.error_title)
                            .setCancelable(false)
                            .setMessage(R.string.wrong_password_error_title)
                            .setPositiveButton(R.string.ok,
                                    (dialog, id) -> dialog.dismiss());
                    break;
                default:
                    // For an unrecognised code, the exception's localized message is used both as
                    // the analytics label and as the dialog text.
                    App.getInstance().registerEvent(
                            new EventViewSystemwindow(e.getLocalizedMessage())
                    );
                    builder.setTitle(R.string.error_title)
                            .setCancelable(false)
                            .setMessage(e.getLocalizedMessage())
                            .setNegativeButton(R.string.ok,
                                    (dialog, id) -> dialog.dismiss());
                    break;
            }
        } else {
            // Non-API failures show a fixed message without exposing the exception text.
            builder.setTitle(R.string.error_title)
                    .setCancelable(false)
                    .setMessage(R.string.smth_went_wrong)
                    .setNegativeButton(R.string.ok,
                            (dialog, id) -> dialog.dismiss());
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showSuccessDialog(String message) {
        // The message is logged before the progress bar is hidden and the dialog is shown.
        App.getInstance().registerEvent(
                new EventViewSystemwindow(message)
        );
        setShowLoadSpinner(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information_title)
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(R.string.ok,
                        (dialog, id) -> {
                            // OK closes the dialog and also finishes this activity, so a success
                            // always ends the screen.
                            dialog.dismiss();
                            finish();
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showResetPasswordDialog(ResetPassResult resetPassResult, String type) {
        // This dialog does not touch the progress bar, unlike the error and success dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information_title)
                .setCancelable(false)
                .setNegativeButton(R.string.ok,
                        (dialog, id) -> dialog.dismiss());

        // A password returned by the server takes priority over the delivery type. Example:
        // password "abc" gives the new_password text followed by "abc", whatever the type is.
        if (resetPassResult.password != null && !resetPassResult.password.equals("")) {
            // the new password itself is kept out of the analytics event
            App.getInstance().registerEvent(
                    new EventViewSystemwindow(getString(R.string.new_password))
            );
            builder.setMessage(getString(R.string.new_password) + resetPassResult.password);
        } else {
            // type is compared as the exact strings "phone" and "email". Any other value leaves
            // the dialog with a title and an OK button but no message, and logs no event.
            if (type.equals("phone")) {
                App.getInstance().registerEvent(
                        new EventViewSystemwindow(getString(R.string.new_password_sent_by_phone))
                );
                builder.setMessage(R.string.new_password_sent_by_phone);
            } else if (type.equals("email")) {
                App.getInstance().registerEvent(
                        new EventViewSystemwindow(getString(R.string.new_password_sent_by_email))
                );
                builder.setMessage(R.string.new_password_sent_by_email);
            }
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void setShowLoadSpinner(boolean show) {
        // The first call looks the view up; later calls reuse it.
        if (progressBar == null) {
            progressBar = findViewById(R.id.registration_progress_bar);
        }
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void otherAuthenticateActivityLoad() {
        // Leaves through onBackPressed, so the analytics event and the path pop happen just as
        // they do for a real back press.
        onBackPressed();
    }

    @Override
    public void enterCode(String message) {
        App.getInstance().registerEvent(
                new EventViewSystemwindow(message)
        );
        setShowLoadSpinner(false);
        EditText codeEditText = findViewById(R.id.password_edit_text);
        // Plain text class with no password variation, so the entered code is visible.
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // The code field is shown and focused before the dialog appears, so input lands there once
        // the dialog is dismissed.
        codeEditText.setVisibility(View.VISIBLE);
        codeEditText.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information_title)
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(R.string.ok,
                        (dialog, id) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

}
