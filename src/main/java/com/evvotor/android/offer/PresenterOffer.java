/*
 * Operations the offer screens call: load text, register, pause, resume.
 */
package com.evvotor.android.offer;

public interface PresenterOffer {

    void loadText();

    void registerUser();

    void onPause();

    void onResume();
}
