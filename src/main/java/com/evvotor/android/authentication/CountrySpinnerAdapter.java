/*
 * Backs a country-code Spinner: each Country shows as its phone code in the closed spinner, and as
 * the code plus the country name in the drop-down list. Both view methods reuse convertView when
 * the list passes one in. Both pick the TV or the phone layout from App.appType, so one adapter
 * serves both app types.
 */
package com.evvotor.android.authentication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Country;
import com.evvotor.tv.R;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    private final LayoutInflater inflater;
    private final List<Country> objects;

    /**
     * The resource given here goes only to ArrayAdapter; getView and getDropDownView inflate their
     * own layouts, chosen by App.appType.
     */
    public CountrySpinnerAdapter(Context context, int resource, List<Country> objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    /**
     * Passes the closed-spinner layout for the current app type to ArrayAdapter as its resource.
     */
    public CountrySpinnerAdapter(Context context, List<Country> objects) {
        super(context, (App.appType == App.AppType.TV ? R.layout.tv_country_code_item : R.layout.phone_country_code_item), objects);
        this.inflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate((App.appType == App.AppType.TV ? R.layout.tv_country_code_item : R.layout.phone_country_code_item), parent, false);
        Country country = getItem(position);

        TextView nameView = convertView.findViewById(R.id.textView);
        // For a phone_code of 7 the closed spinner reads "+7", with no space.
        nameView.setText("+" + country.phone_code);


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate((App.appType == App.AppType.TV ? R.layout.tv_country_code_item_drop_down : R.layout.phone_country_code_item_drop_down), parent, false);
        Country country = getItem(position);

        TextView pfoneCodeView = convertView.findViewById(R.id.textView);
        // In the drop-down the same code reads "+ 7", with a space, and the country name goes in
        // textView2.
        pfoneCodeView.setText("+ " + country.phone_code);

        TextView nameView = convertView.findViewById(R.id.textView2);
        nameView.setText(country.name);


        return convertView;
    }
}
