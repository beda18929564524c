/*
 * View callbacks for showing the active tariff and error, success or register dialogs.
 */
package com.evvotor.android.packages;

import com.evvotor.android.api.models.Packages;

public interface ViewPackages {

    void updateTariff(Packages mActivePackage);

    void showErrorDialog(String message);

    void showSuccessDialog(String message);

    void showRegisterDialog();
}
