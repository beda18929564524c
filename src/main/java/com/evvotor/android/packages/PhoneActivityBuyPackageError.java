/*
 * Shows an error screen for when buying a package is refused, with three buttons: back, add a
 * phone, or add an email. Back uses the activity's normal back handling. Each add button logs a
 * button event, opens the first screen of the matching add flow, and finishes this activity.
 */
package com.evvotor.android.packages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.add_email.ActivityAddEmailFirst;
import com.evvotor.android.authentication.add_phone.ActivityAddPhoneFirst;
import com.evvotor.tv.R;

public class PhoneActivityBuyPackageError extends Activity{

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_buy_package_error);
        Button backButton = findViewById(R.id.package_error_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the default back behaviour closes this screen.
                onBackPressed();
            }
        });
        Button addPhoneButton = findViewById(R.id.package_error_add_phone_button);
        addPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddPhone();
            }
        });
        Button addEmailButton = findViewById(R.id.package_error_add_email_button);
        addEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddEmail();
            }
        });
    }

    private void startAddPhone(){
        // The logged id differs per button, so analytics can tell the phone choice from the email
        // choice.
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.PACKAGES_DIALOG_ADD_PHONE.toString()));
        Intent intent = new Intent(this, ActivityAddPhoneFirst.class);
        startActivity(intent);
        // Finishing after the launch drops this screen from the back stack, so leaving the add
        // flow does not return here.
        finish();
    }

    private void startAddEmail(){
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.PACKAGES_DIALOG_ADD_EMAIL.toString()));
        Intent intent = new Intent(this, ActivityAddEmailFirst.class);
        startActivity(intent);
        finish();
    }
}
