/*
 * Shows the phone support screen: it sets App.currentPath to "settings" followed by a second
 * segment, announces it, and wires one button that opens an email composer addressed to the
 * support address from string resources. The tap is recorded as an analytics event before the
 * composer is launched.
 */
package com.evvotor.android.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

public class PhoneFragmentSupport extends Fragment {

    public static PhoneFragmentSupport newInstance() {
        PhoneFragmentSupport fragment = new PhoneFragmentSupport();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing first makes the path exactly these two segments regardless of the previous
        // screen.
        App.currentPath.clear();
        App.currentPath.add("settings");
        App.currentPath.add("nemotv");
        App.sendChangePathEvent();
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.phone_fragment_support, container, false);
        Button button = rootView.findViewById(R.id.phone_support_text_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the intent is built, so the event counts even when no mail app
                // is found.
                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.CONTACT_NEMO.toString()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_nemo_tv)});
                try {
                    // The chooser lets the user pick among apps that accept ACTION_SEND; when none
                    // can take it, the exception is caught and a toast is shown instead of the
                    // screen crashing.
                    startActivity(Intent.createChooser(intent, getActivity().getString(R.string.choose_client_to_send)));
                } catch (ActivityNotFoundException ex) {
                    Utils.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.email_client_not_found));
                }
            }
        });

        return rootView;
    }
}
