/*
 * Sets up the shared authentication screen so a user can enter a new phone number. The
 * country-code spinner is shown, typed digits are formatted, and the password field is hidden but
 * relabelled for a confirmation code. The overrides below give ActivityBaseAuthentication what
 * this screen needs: a PresenterChangePhoneImpl, a keyboard policy, the dial code taken from the
 * spinner, and a navigation path entry.
 */
package com.evvotor.android.authentication.change_phone;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Country;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PhoneNumberFormatter;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityChangePhone extends ActivityBaseAuthentication {

    @Override
    protected void setMainFieldsValue() {
        TextView titleTextView = findViewById(R.id.login_title);
        titleTextView.setText(R.string.change_phone_title);

        // The spinner holds Country items; getPhoneCode later reads the selected one back from
        // this same view.
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        spinner.setVisibility(View.VISIBLE);

        EditText loginEditText = findViewById(R.id.login_edit_text);
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter();
        loginEditText.addTextChangedListener(phoneNumberFormatter);
        loginEditText.setHint(R.string.new_phone_title);
        loginEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // Forward and down focus moves both go to the next button, so remote or keyboard
        // navigation skips the hidden password field.
        loginEditText.setNextFocusForwardId(R.id.login_next_button);
        loginEditText.setNextFocusDownId(R.id.login_next_button);


        EditText passwordEditText = findViewById(R.id.password_edit_text);
        // The field starts GONE; the hint and plain-text input type make it read as a visible
        // confirmation-code entry rather than a masked password.
        passwordEditText.setVisibility(View.GONE);
        passwordEditText.setHint(R.string.confirmation_code_title);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
    }



    @Override
    protected PresenterAuthentication getPresenterInstance() {

        return new PresenterChangePhoneImpl(this);
    }

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return true;
    }

    @Override
    protected void hideKeyboard(View view){

        // Flags of 0 hide the soft keyboard for whatever window holds the given view.
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    protected String getPhoneCode() {
        // Yields an empty string when nothing is selected, otherwise the selected Country's
        // phone_code as text, for example 44 becomes "44".
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        Country country =  (Country) spinner.getSelectedItem();
        String phoneCode = "";
        if(country != null){
            phoneCode = String.valueOf(country.phone_code);
        }
        return phoneCode;
    }

    @Override
    protected void changePath() {

        // Appends to the existing path instead of replacing it, so the analytics path shows this
        // screen beneath the one before it.
        App.currentPath.add("change phone");
        App.sendChangePathEvent();
    }

}
