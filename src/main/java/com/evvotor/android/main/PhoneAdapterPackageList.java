/*
 * Binds a list of Packages to cards that show a banner, name, price and, for owned packages, the
 * number of whole days left. The card root carries its package as a tag; a click passes it to the
 * listener and then rebinds every row. data must not be null, since getItemCount reads its size.
 */
package com.evvotor.android.main;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Packages;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhoneAdapterPackageList extends RecyclerView.Adapter<PhoneAdapterPackageList.ProgramViewHolder> {

    public List<Packages> data;
    public Utils.OnRecyclerItemClickListener listener;
    private Context context;

    public PhoneAdapterPackageList(Context context, List<Packages> data, Utils.OnRecyclerItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.phone_package_card, parent, false);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        Packages pack = data.get(position);

        if (pack != null) {
            // Set before the click listener so the listener reads the package of the current
            // binding when the view is recycled.
            holder.rootView.setTag(pack);
            // Without a banner, a null path gives the placeholder and cancels a pending load.
            if (pack.logo != null && pack.logo.normal_tariff_banner != null) {
                App.getPicasso().with(context).load(pack.logo.normal_tariff_banner).placeholder(R.mipmap.packages_list_item_bg).into(holder.icon);
            } else {
                App.getPicasso().with(context).load((String) null).placeholder(R.mipmap.packages_list_item_bg).into(holder.icon);
            }
            holder.nameTextView.setText(pack.name);

            // A new listener is attached on each bind, and it reads the tag at click time.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        Packages selectedPackage = (Packages) v.getTag();
                        if (listener != null) {
                            listener.onRecyclerItemClick(v, selectedPackage);
                        }
                        // Rebinds every row after a click, even when no listener is set.
                        notifyDataSetChanged();
                    }
                }
            });

            // The price is cast to int, which truncates it: 199.9 becomes "199" followed by the
            // currency string; Html.fromHtml renders any markup or entities in the text.
            holder.priceTextView.setText(Html.fromHtml(String.valueOf((int) pack.price) + " " + context.getString(R.string.rubl_simbol)));

            if (pack.have) {
                holder.restTextView.setVisibility(View.VISIBLE);
                // valid_before is in seconds. For 3 days and 5 hours left, (end - now) / 86400000
                // truncates to 3; a package that expired 10 hours ago gives 0, because integer
                // division truncates toward zero.
                long end = pack.valid_before * 1000L;
                long now = System.currentTimeMillis();
                int endDays = (int) ( (end - now) / 1000L / 60L / 60L / 24L);
                // getQuantityString picks the plural form of the day word that matches endDays.
                holder.restTextView.setText(context.getString(R.string.residue_text_title) + endDays + " " + context.getResources().getQuantityString(R.plurals.days_text, endDays));
            } else {
                holder.restTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the card's views once per holder; onBindViewHolder then only sets their content.
     */
    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameTextView;
        TextView priceTextView;
        TextView restTextView;
        View rootView;

        ProgramViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.phone_card_root_view);
            icon = itemView.findViewById(R.id.phone_package_item_icon);
            nameTextView = itemView.findViewById(R.id.phone_package_item_title_text);
            priceTextView = itemView.findViewById(R.id.phone_package_item_price_text);
            restTextView = itemView.findViewById(R.id.phone_package_item_rest_text);
        }
    }

}
