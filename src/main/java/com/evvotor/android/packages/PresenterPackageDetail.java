/*
 * Fills the title, subtitle and body of a leanback details description for a Packages item. The
 * subtitle depends on ownership: an owned package shows its end date, formatted by Utils.getDate,
 * and the whole days left, while an unowned one shows how many channels it includes. A null item
 * leaves the views unchanged.
 */
package com.evvotor.android.packages;

import android.content.Context;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Packages;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PresenterPackageDetail extends AbstractDetailsDescriptionPresenter {

    Context context;

    public PresenterPackageDetail(Context _context) {
        this.context = _context;
    }

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        Packages tariff = (Packages) item;

        if (tariff != null) {
            vh.getTitle().setText(tariff.name);
            if (tariff.have) {

                // Seconds become milliseconds, and the truncating division turns, for example, 2.9
                // days left into 2 days.
                long end = (long) tariff.valid_before * 1000;
                long now = System.currentTimeMillis();
                long difference = end - now;
                int endDays = (int) (difference / 1000 / 60 / 60 / 24);
                String date = Utils.getDate(tariff.valid_before);
                // The closing parenthesis is added here, after the plural days word.
                vh.getSubtitle()
                        .setText(context.getString(R.string.package_valid_text) +
                                date + context.getString(R.string.residue_text)
                                + endDays + " " + context.getResources().getQuantityString(R.plurals.days_text, endDays) + ")");

            } else {
                Map<String, List<Category>> pluginOptions = tariff.getPluginOptions();
                List<Channel> channels = new ArrayList<>();
                // Counts channels the same way as the phone detail screen: the lists of all
                // categories except the oft.tv.epg and oft.tv.vod entries, with each repeat
                // counted again.
                for (Map.Entry<String, List<Category>> entry : pluginOptions.entrySet()) {
                    if (!entry.getKey().equals("oft.tv.epg") && !entry.getKey().equals("oft.tv.vod")) {
                        for (Category category : entry.getValue()) {
                            for (Channel channel : category.channel_list) {
                                channels.add(channel);
                            }
                        }
                    }
                }
                int quantity = channels.size();
                vh.getSubtitle()
                        .setText(context.getString(R.string.package_include_text) + quantity + " " +
                                context.getResources().getQuantityString(R.plurals.channel_text, quantity));
            }

            // The description is shown whether or not the package is owned.
            vh.getBody().setText(tariff.description);

        }
    }

}
