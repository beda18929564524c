/*
 * Leanback presenter for the TV account card. It inflates the card layout once per view holder,
 * and the holder caches the row layouts and text views. On bind, each of the uid, phone and e-mail
 * rows is shown with its value, or hidden when the value is null or empty. The rows are
 * independent, unlike the phone profile where a missing value becomes an add prompt.
 */
package com.evvotor.android.profile;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotor.android.api.models.UserInfo;
import com.evvotor.tv.R;

public class PresenterSettings extends Presenter {
    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false; the caller adds the view to its parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_presenter_settings_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // Items that are not UserInfo leave the holder unchanged.
        if (item instanceof UserInfo) {
            UserInfo userInfo = (UserInfo)item;
            ViewHolder viewHolder = (ViewHolder) vh;

            // Example: uid "42", empty phone, e-mail "a@b" shows the id and e-mail rows and hides
            // the phone row.
            if (userInfo.uid != null && !userInfo.uid.isEmpty()) {
                viewHolder.showUserId();
                viewHolder.getUserIdTextView().setText(userInfo.uid);
            } else {
                viewHolder.hideUserId();
            }

            if (userInfo.phone_number != null && !userInfo.phone_number.isEmpty()) {
                viewHolder.showPhone();
                viewHolder.getPhoneNumberTextView().setText(userInfo.phone_number);
            } else {
                viewHolder.hidePhone();
            }

            if (userInfo.email != null && !userInfo.email.isEmpty()) {
                viewHolder.showEmail();
                viewHolder.getEmailTextView().setText(userInfo.email);
            } else {
                viewHolder.hideEmail();
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    /**
     * Visibility is switched on each row's layout, not on its text view, so a hidden row takes no
     * space.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final TextView userIdTextView;
        private final ViewGroup userIdLayout;
        private final ViewGroup phoneLayout;
        private final ViewGroup emailLayout;
        private final TextView phoneNumberTextView;
        private final TextView emailTextView;

        public ViewHolder(View view) {
            super(view);

            userIdTextView = view.findViewById(R.id.settings_user_id);
            userIdLayout = view.findViewById(R.id.settings_user_id_layout);

            phoneNumberTextView = view.findViewById(R.id.settings_phone_number);
            phoneLayout = view.findViewById(R.id.settings_phone_layout);

            emailTextView = view.findViewById(R.id.settings_email);
            emailLayout = view.findViewById(R.id.settings_email_layout);
        }

        public TextView getUserIdTextView() {
            return userIdTextView;
        }

        public TextView getPhoneNumberTextView() {
            return phoneNumberTextView;
        }

        public TextView getEmailTextView() {
            return emailTextView;
        }

        public void hideUserId() {
            userIdLayout.setVisibility(View.GONE);
        }

        public void showUserId() {
            userIdLayout.setVisibility(View.VISIBLE);
        }

        public void hidePhone() {
            phoneLayout.setVisibility(View.GONE);
        }

        public void showPhone() {
            phoneLayout.setVisibility(View.VISIBLE);
        }

        public void hideEmail() {
            emailLayout.setVisibility(View.GONE);
        }

        public void showEmail() {
            emailLayout.setVisibility(View.VISIBLE);
        }
    }
}
