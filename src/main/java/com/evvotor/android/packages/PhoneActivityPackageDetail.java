/*
 * Shows one package, read from the shared App.currentPackages, and lets the user buy it through
 * PresenterPackagesImpl. An owned package shows the days left. An unowned one shows a buy button,
 * whose confirmation dialog shows the progress layout and starts the presenter's purchase flow.
 * The presenter reports back through the ViewPackages callbacks: a register screen, error or
 * success dialogs, and updateTariff, which stores a new package and restarts this activity with
 * it. Billing results arrive in onActivityResult and go to the presenter, and both the Up arrow
 * and back pop the last entry of App.currentPath.
 */
package com.evvotor.android.packages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Packages;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneActivityPackageDetail extends AppCompatActivity implements ViewPackages {
    private PresenterPackages presenter;
    /**
     * The package shown by this screen; the buy dialog reads its price and product id, and the
     * result dialogs refresh it by its id.
     */
    private Packages packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_package_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        presenter = new PresenterPackagesImpl(this);
        // The package comes through a static field rather than the intent, so the caller must set
        // App.currentPackages before starting this activity; without it the screen closes at once.
        packages = App.currentPackages;
        if (packages == null) {
            finish();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.packages) + " " + packages.name);
            }

            actionBar.setHomeAsUpIndicator(R.mipmap.back_arrow_icon);
            actionBar.setDisplayHomeAsUpEnabled(true);

            TextView titleTextView = findViewById(R.id.phone_package_detail_title_text);
            titleTextView.setText(packages.name);

            View restLayout = findViewById(R.id.program_package_detail_rest_layout);
            Button buyButton = findViewById(R.id.phone_package_detail_buy_button);

            // Owned packages show the remaining time instead of the buy button; the two views are
            // toggled together so only one is visible.
            if (packages.have) {
                restLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                TextView restTextView = findViewById(R.id.program_package_detail_rest_text);
                // valid_before is in seconds and is cast to long before the multiplication to
                // milliseconds. Integer division truncates: 3.5 days left gives 302,400,000 ms and
                // shows 3, and a package that ended half a day ago also shows 0.
                long end = (long) packages.valid_before * 1000;
                long now = System.currentTimeMillis();
                long difference = end - now;
                int endDays = (int) (difference / 1000 / 60 / 60 / 24);
                restTextView.setText(endDays+ " " + getResources().getQuantityString(R.plurals.days_text, endDays));
            } else {
                restLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event id joins this class's simple name with the button id, so it
                        // reads PhoneActivityPackageDetail followed by the PACKAGES_DETAIL_INFO
                        // text.
                        App.getInstance().registerEvent(new EventButtonAction(PhoneActivityPackageDetail.this.getClass().getSimpleName() + EventButtonAction.ButtonIds.PACKAGES_DETAIL_INFO.toString()));
                        buyPackage();
                    }
                });
            }

            TextView priceTextView = findViewById(R.id.phone_package_detail_price_text);
            // The price is truncated to a whole number, so 299.9 shows as 299, followed by the
            // currency symbol.
            priceTextView.setText(Html.fromHtml(String.valueOf((int) packages.price) + " " + getString(R.string.rubl_simbol)));

            TextView channelNumberTextView = findViewById(R.id.phone_package_detail_channel_numbers_text);
            // The same list drives the count, its plural form and the channel list below.
            List<Channel> channels = getChannelsList();
            channelNumberTextView.setText(String.valueOf(channels.size()) + " ");

            TextView channelsTextView = findViewById(R.id.phone_package_detail_tele_channels_text);
            channelsTextView.setText(getResources().getQuantityString(R.plurals.tele_channel_text, channels.size()));

            TextView descTextView = findViewById(R.id.phone_package_detail_decsription_text);
            descTextView.setText(packages.description);

            final PhoneAdapterChannelsList channelsAdapter = new PhoneAdapterChannelsList(this, channels);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView channelRecyclerView = findViewById(R.id.phone_package_detail_channels_list);
            channelRecyclerView.setHasFixedSize(true);
            channelRecyclerView.setLayoutManager(llm);
            channelRecyclerView.setItemAnimator(new DefaultItemAnimator());
            channelRecyclerView.setAdapter(channelsAdapter);
            channelsAdapter.notifyDataSetChanged();
        }
    }

    private void showProgressBar(){
        findViewById(R.id.phone_package_detail_progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        findViewById(R.id.phone_package_detail_progress_layout).setVisibility(View.GONE);
    }

    private void buyPackage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The price is truncated to an int here, the same way as on the screen.
        String message = "<b>" + String.valueOf((int) packages.price)+ " " + getString(R.string.rubl_simbol)  + "</b> "+ getString(R.string.rubles_slash_days);
        builder.setTitle(R.string.buy_package_title_dialog)
                .setCancelable(false)
                .setMessage(getString(R.string.buy_purchase_for) + Html.fromHtml(message))
                .setPositiveButton(R.string.buy_purchase_title, (dialog, which) -> {
                    // The progress layout stays visible until onActivityResult or one of the
                    // register, error or success callbacks hides it.
                    if (packages != null) {
                        showProgressBar();
                        presenter.startPurchaseFlow(this, packages.google_product_id);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.buy_package_later_title, (dialog, which) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Flattens the channel list of each category in the package's plugin options, skipping the
     * oft.tv.epg and oft.tv.vod entries. A channel listed under several categories appears once
     * per listing, and the order follows the map's iteration order. With no package it returns an
     * empty list.
     */
    private List<Channel> getChannelsList() {
        List<Channel> channels = new ArrayList<>();
        if (packages != null) {
            Map<String, List<Category>> pluginOptions = packages.getPluginOptions();
            for (Map.Entry<String, List<Category>> entry : pluginOptions.entrySet()) {
                if (!entry.getKey().equals("oft.tv.epg") && !entry.getKey().equals("oft.tv.vod")) {
                    for (Category category : entry.getValue()) {
                        for (Channel channel : category.channel_list) {
                            channels.add(channel);
                        }
                    }
                }
            }
        }
        return channels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The toolbar Up arrow goes through onBackPressed, so it logs the event and pops the
            // path just like the back key.
            case android. R.id.home:
                onBackPressed();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    @Override
    public void showRegisterDialog() {
        hideProgressBar();
        App.getInstance().registerEvent(new EventViewSystemwindow(getString(R.string.need_register_to_buy_title)));
        // Opens a separate error activity rather than a dialog; this screen stays below it on the
        // back stack.
        Intent intent = new Intent(this, PhoneActivityBuyPackageError.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        // App.currentPath is shared navigation state: leaving this screen removes its last entry
        // and announces the change. The size check keeps an empty path from throwing.
        if (App.currentPath.size() > 0) {
            App.currentPath.remove(App.currentPath.size()-1);
            App.sendChangePathEvent();
        }
        super.onBackPressed();
    }

    @Override
    public void showErrorDialog(String message) {
       hideProgressBar();
       App.getInstance().registerEvent(new EventViewSystemwindow(message));
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setCancelable(false)
               .setTitle(getString(R.string.error_title))
               .setMessage(message)
               .setPositiveButton(R.string.ok, (dialog, which) -> {
                   dialog.dismiss();
                   // After the user confirms, the package is reloaded by id, which may end in
                   // updateTariff restarting this screen.
                   presenter.refreshPackages(packages.id);
               });
       AlertDialog alert = builder.create();
       alert.show();
    }

    @Override
    public void showSuccessDialog(String message) {
        hideProgressBar();
        App.getInstance().registerEvent(new EventViewSystemwindow(message));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(R.string.information_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // Same refresh as after an error, so the screen can pick up the package's new
                    // state.
                    presenter.refreshPackages(packages.id);
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void updateTariff(Packages packages) {
        Intent intent = new Intent(this, PhoneActivityPackageDetail.class);
        // The new package must be stored before the new instance's onCreate reads it; finishing
        // keeps only one copy of this screen.
        App.currentPackages = packages;
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase flow returns here, so the progress layout is hidden before the presenter
        // handles the result; the boolean the presenter returns is not used.
        hideProgressBar();
        App.log("PhoneActivityPackagesDetail onActivityResult  ", " request code " + requestCode + " resultCode " + resultCode);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }
}
