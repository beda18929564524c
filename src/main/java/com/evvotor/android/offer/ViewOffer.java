/*
 * Callbacks the offer presenter uses for text, errors and continuing.
 */
package com.evvotor.android.offer;

public interface ViewOffer {

    void loadOfferText(String text);

    void showErrorDialog(Throwable e);

    void loadMainActivity();
}
