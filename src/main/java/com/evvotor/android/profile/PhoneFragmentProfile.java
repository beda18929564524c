/*
 * Phone profile screen, acting as the view half of a presenter pair. PresenterProfileImpl fetches
 * the account and calls back into updateUserInfo or showError. Every button here only forwards its
 * tap to the presenter, which then calls toChangeLoginActivity or toExitProfileActivity. The
 * presenter's subscription container is opened in onResume, before the load, and dropped in
 * onPause. rootView, inflated in onCreateView, is where every callback looks up its widgets.
 * Logout clears the cached content lists and stored credentials, then restarts the task at the
 * login screen.
 */
package com.evvotor.android.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.analytics.auth.EventAuthLogout;
import com.evvotor.android.api.models.UserInfo;
import com.evvotor.android.authentication.add_email.ActivityAddEmail;
import com.evvotor.android.authentication.add_email.ActivityAddEmailFirst;
import com.evvotor.android.authentication.add_phone.ActivityAddPhone;
import com.evvotor.android.authentication.add_phone.ActivityAddPhoneFirst;
import com.evvotor.android.authentication.change_email.ActivityChangeEmail;
import com.evvotor.android.authentication.change_password.ActivityChangePassword;
import com.evvotor.android.authentication.change_phone.ActivityChangePhone;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.tv.R;

public class PhoneFragmentProfile extends Fragment implements ViewProfile{

    /**
     * Created in onCreate and recreated in onResume if absent; each button listener calls into it.
     */
    private PresenterProfile presenterProfile;
    /**
     * Set by onCreateView; updateUserInfo and showError search it for widgets, so they rely on the
     * view being inflated first.
     */
    private ViewGroup rootView;

    public static PhoneFragmentProfile newInstance() {
        PhoneFragmentProfile fragment = new PhoneFragmentProfile();
        // The arguments bundle is empty; no caller data is passed in.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PhoneFragmentProfile() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenterProfile = new PresenterProfileImpl(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a resume that reaches this point without onCreate having set the presenter.
        if (presenterProfile == null) {
            presenterProfile = new PresenterProfileImpl(this);
        }

        // onResume must come before loadUserInfo, because the load adds its subscription to the
        // container that onResume creates.
        presenterProfile.onResume();
        presenterProfile.loadUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenterProfile.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the shared navigation path with settings/profile each time the view is built,
        // and announces the change.
        App.currentPath.clear();
        App.currentPath.add("settings");
        App.currentPath.add("profile");
        App.sendChangePathEvent();

        rootView = (ViewGroup) inflater.inflate(R.layout.phone_fragment_profile, container, false);

        return rootView;
    }

    @Override
    public void toChangeLoginActivity(PresenterProfile.TypeProfileActivity type) {
        // Maps each request type to one account activity, started from the hosting activity. Each
        // case ends in break so only one screen opens.
        switch (type) {
            case CHANGE_PASSWORD: {
                Intent intent = new Intent(getActivity(), ActivityChangePassword.class);
                getActivity().startActivity(intent);
            }
            break;
            case ADD_PHONE: {
                Intent intent = new Intent(getActivity(), ActivityAddPhone.class);
                getActivity().startActivity(intent);
            }
            break;
            case ADD_PHONE_FIRST: {
                Intent intent = new Intent(getActivity(), ActivityAddPhoneFirst.class);
                getActivity().startActivity(intent);
            }
            break;
            case CHANGE_PHONE: {
                Intent intent = new Intent(getActivity(), ActivityChangePhone.class);
                getActivity().startActivity(intent);
            }
            break;
            case ADD_EMAIL: {
                Intent intent = new Intent(getActivity(), ActivityAddEmail.class);
                getActivity().startActivity(intent);
            }
            break;
            case ADD_EMAIL_FIRST: {
                Intent intent = new Intent(getActivity(), ActivityAddEmailFirst.class);
                getActivity().startActivity(intent);
            }
            break;
            case CHANGE_EMAIL: {
                Intent intent = new Intent(getActivity(), ActivityChangeEmail.class);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void toExitProfileActivity() {
        // Logs the confirmation dialog as a shown system window before it appears.
        App.getInstance().registerEvent(new EventViewSystemwindow(getString(R.string.are_you_sure_logout)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through No (just dismiss) or Yes (logout).
        builder
                .setCancelable(false)
                .setMessage(R.string.are_you_sure_logout)
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss())
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    App.getInstance().registerEvent(new EventAuthLogout());
                    // Empties the in-memory category, package, recording, recommendation and
                    // search lists so no data from the old account survives.
                    App.categories.clear();
                    App.packages.clear();
                    App.recorded.clear();
                    App.recomended.clear();
                    App.searchResults.clear();
                    // Overwrites the stored login, password and both auth values with empty
                    // strings; apply writes them asynchronously.
                    App.getPreferences().edit()
                            .putString("login","")
                            .putString("account_auth_token","")
                            .putString("password", "")
                            .putString("account_auth_key","")
                            .apply();
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    // NEW_TASK together with CLEAR_TASK discards the whole back stack, so Back
                    // from the login screen cannot return to the profile.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void updateUserInfo(UserInfo userInfo) {
        // The id row (title and text) appears only for a non-null, non-empty uid; otherwise both
        // are GONE.
        TextView nemoIdTextView = rootView.findViewById(R.id.phone_settings_nemo_id_text);
        if (userInfo.uid != null && !userInfo.uid.isEmpty()) {
            nemoIdTextView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.phone_settings_nemo_id_title).setVisibility(View.VISIBLE);
            nemoIdTextView.setText(userInfo.uid);
        } else {
            nemoIdTextView.setVisibility(View.GONE);
            rootView.findViewById(R.id.phone_settings_nemo_id_title).setVisibility(View.GONE);
        }

        // Both flags are captured by the click listeners below, so taps act on the values from
        // this update until the next updateUserInfo call replaces the listeners.
        boolean isPhoneNumberExist = userInfo.phone_number != null && !userInfo.phone_number.isEmpty();
        boolean isEmailExist = userInfo.email != null && !userInfo.email.isEmpty();

        // With neither phone nor e-mail, the detail rows and the password button are hidden. Two
        // add buttons lead to the _FIRST variants of the add screens.
        if (!isPhoneNumberExist && !isEmailExist) {
            rootView.findViewById(R.id.phone_settings_phone_number_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.phone_settings_phone_text_layout).setVisibility(View.GONE);

            rootView.findViewById(R.id.phone_settings_email_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.phone_settings_email_layout).setVisibility(View.GONE);

            rootView.findViewById(R.id.phone_account_change_password_button).setVisibility(View.GONE);
            Button addPhoneButton = rootView.findViewById(R.id.phone_add_phone_button);
            addPhoneButton.setVisibility(View.VISIBLE);
            addPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.ADD_PHONE_FIRST);
                }
            });

            Button addEmailButton = rootView.findViewById(R.id.phone_add_email_button);
            addEmailButton.setVisibility(View.VISIBLE);
            addEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.ADD_EMAIL_FIRST);
                }
            });
        } else {
            // From here at least one of phone or e-mail exists, so both rows are shown and a
            // missing value reads as the gray add_title prompt.
            rootView.findViewById(R.id.phone_add_email_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.phone_add_phone_button).setVisibility(View.GONE);

            rootView.findViewById(R.id.phone_settings_phone_number_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.phone_settings_email_title).setVisibility(View.VISIBLE);

            TextView userPhoneNumberTextView = rootView.findViewById(R.id.phone_settings_phone_number_text);
            // Example: phone "123" and e-mail null gives a white "123" here and a gray prompt in
            // the e-mail row.
            if (userInfo.phone_number != null && !userInfo.phone_number.isEmpty()) {
                userPhoneNumberTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                userPhoneNumberTextView.setText(userInfo.phone_number);
            } else {
                userPhoneNumberTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                userPhoneNumberTextView.setText(getString(R.string.add_title));
            }

            ViewGroup changePhoneViewGroup = rootView.findViewById(R.id.phone_settings_phone_text_layout);
            changePhoneViewGroup.setVisibility(View.VISIBLE);

            changePhoneViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The else-if branch always applies when the phone is absent, because this
                    // branch requires the e-mail. A tap therefore opens CHANGE_PHONE or ADD_PHONE.
                    if (isPhoneNumberExist){

                        presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.CHANGE_PHONE);
                    }

                    else if (isEmailExist){
                        presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.ADD_PHONE);

                    }
                }
            });

            TextView userEmailTextView = rootView.findViewById(R.id.phone_settings_email_text);
            if (userInfo.email != null && !userInfo.email.isEmpty()) {
                userEmailTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                userEmailTextView.setText(userInfo.email);
            } else {
                userEmailTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                userEmailTextView.setText(getString(R.string.add_title));
            }

            ViewGroup changeEmailViewGroup = rootView.findViewById(R.id.phone_settings_email_layout);
            changeEmailViewGroup.setVisibility(View.VISIBLE);
            changeEmailViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the phone row: with e-mail present it opens CHANGE_EMAIL,
                    // otherwise (phone present) ADD_EMAIL.
                    if (isEmailExist){

                        presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.CHANGE_EMAIL);
                    }

                    else if(isPhoneNumberExist){

                        presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.ADD_EMAIL);
                    }
                }
            });

            // Shown only when some login exists, and hidden in the branch with neither.
            Button changePasswordButton = rootView.findViewById(R.id.phone_account_change_password_button);
            changePasswordButton.setVisibility(View.VISIBLE);

            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenterProfile.OnChangeLoginClicked(PresenterProfile.TypeProfileActivity.CHANGE_PASSWORD);
                }
            });
        }
        // Logout is offered in both cases. The presenter answers with toExitProfileActivity, which
        // asks for confirmation.
        Button logoutButton = rootView.findViewById(R.id.phone_account_logout_button);
        logoutButton.setVisibility(View.VISIBLE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterProfile.OnExitClicked();
            }
        });
    }

    @Override
    public void showError(Throwable error) {
        // Swaps the main content for the error panel, whatever the type of the error.
        rootView.findViewById(R.id.profile_error_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.profile_main_layout).setVisibility(View.GONE);

        Button reloadOfferButton = rootView.findViewById(R.id.reload_offer_button);
        reloadOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the content before reloading; a failed reload comes back through
                // showError and swaps again.
                rootView.findViewById(R.id.profile_error_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_main_layout).setVisibility(View.VISIBLE);
                if (presenterProfile != null) {
                    presenterProfile.loadUserInfo();
                }
            }
        });
    }
}
