/*
 * Handles a password change. A button press records an analytics event, checks the old password's
 * length, and checks the new password with isValidPassword. If both pass, it shows the spinner and
 * calls the API's changePassword. The RxJava request subscribes on the computation scheduler,
 * delivers results on the main thread, and is tracked in the inherited compositeSubscription.
 * Success shows a confirmation dialog. Failure is logged when it is an API error, then passed to
 * App.handleError, or shown in a dialog if that call does not handle it.
 */
package com.evvotor.android.authentication.change_password;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.models.ResetPassResult;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PresenterChangePasswordImpl extends PresenterBaseAuthenticationImpl {

    public PresenterChangePasswordImpl(ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    protected void loadMainActivity() {
        if (authenticationView != null){
            authenticationView.loadMainActivity();
        }
    }

    @Override
    public void onAuthenticationButtonClicked(String oldPassword, String newPassword, String phoneCode) {
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_CHANGE_PASSWORD.toString()));
        // Because of short-circuiting, a too-short old password stops before the new one is
        // checked, so only one error is shown.
        if (isValidOldPassword(oldPassword) && isValidPassword(newPassword)) {
            authenticationView.setShowLoadSpinner(true);
            changePassword(oldPassword, newPassword);
        }
    }

    private boolean isValidOldPassword(String pass) {
        boolean isValid = true;
        // Only the length is checked. An old password one character shorter than
        // PASSWORD_MIN_LENGTH fails, while one of exactly that length passes.
        if (pass.length() < PASSWORD_MIN_LENGTH) {
            isValid = false;
            // The error is shown on the login field, which holds the old password on this screen.
            authenticationView.setErrorPhoneNumber(app.getString(R.string.password_format_error));
        }
        return isValid;
    }

    public void changePassword(String oldPassword, String newPassword) {
        // The subscription is added to compositeSubscription, so it is held with the presenter's
        // other requests.
        compositeSubscription.add(App.nemoApi.changePassword(oldPassword, newPassword)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleChangePasswordSuccess,
                        error -> {
                            // Only ApiErrorThrowable carries a code and message, so only those
                            // errors are recorded as platform error events; other throwables skip
                            // this step.
                            if(error instanceof ApiErrorThrowable) {
                                ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) error;
                                app.registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                            }

                            // App.handleError gets the first chance at the error; the dialog
                            // appears only when it returns false.
                            if(!App.handleError(error)) {
                                authenticationView.showErrorDialog(error);
                            }
                        }));
    }

    private void handleChangePasswordSuccess(ResetPassResult resetPasswordResult) {
        // The ResetPassResult contents are not inspected; any success emission shows the fixed
        // message.
        authenticationView.showSuccessDialog(app.getString(R.string.password_change_successful));
    }



    /**
     * Old-password errors come only from the button press, so a focus change reports nothing.
     */
    @Override
    public void loginEditTextFocusedChanges(String validateText) {
        // do nothing
    }
}
