/*
 * Callbacks a presenter uses to drive an authentication screen: the loading spinner, error and
 * success dialogs, field errors, the country list, a reset-password dialog, and navigation to the
 * main activity or another authentication activity.
 */
package com.evvotor.android.authentication;

import com.evvotor.android.api.models.Country;
import com.evvotor.android.api.models.ResetPassResult;

import java.util.List;

public interface ViewAuthentication {
    void enterCode(String message);
    void loadMainActivity();
    void otherAuthenticateActivityLoad();
    void setShowLoadSpinner(boolean isShow);
    void showErrorDialog(Throwable error);
    void showSuccessDialog(String message);
    void showResetPasswordDialog(ResetPassResult resetPassResult, String type);
    void showCountryData(List<Country> countries);
    void setErrorPassword(String error);
    void setErrorPhoneNumber(String error);
}
