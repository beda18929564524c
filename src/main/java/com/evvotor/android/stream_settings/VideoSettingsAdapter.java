/*
 * Adapts a list of QualityTypes to rows holding a single text view and marks the row equal to the
 * stored selection as selected. Clicks are not acted on here: each row hands its quality to the
 * listener given at construction, and the owner decides whether to call setSelectedQualityTypes
 * and refresh.
 */
package com.evvotor.android.stream_settings;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotor.android.Utils;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.tv.R;

import java.util.List;

public class VideoSettingsAdapter extends RecyclerView.Adapter<VideoSettingsAdapter.ProgramViewHolder> {
    private List<UtilsApi.QualityTypes> data;
    private Utils.OnRecyclerItemClickListener clickListener;
    /**
     * Compared by identity in onBindViewHolder; null leaves every row unselected.
     */
    private UtilsApi.QualityTypes selectedQualityTypes;

    public VideoSettingsAdapter(List<UtilsApi.QualityTypes> data, Utils.OnRecyclerItemClickListener clickListener, UtilsApi.QualityTypes _selectedQualityTypes) {
        this.data = data;
        this.clickListener = clickListener;
        selectedQualityTypes = _selectedQualityTypes;
    }

    @Override
    public VideoSettingsAdapter.ProgramViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.phone_item_settings_player_value, viewGroup, false);
        return new VideoSettingsAdapter.ProgramViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoSettingsAdapter.ProgramViewHolder viewHolder, int position) {
        // A null entry skips all binding, so that row keeps whatever a previous bind set on it.
        UtilsApi.QualityTypes qualityTypes = data.get(position);
        if (qualityTypes != null) {
            viewHolder.nameTextView.setText(qualityTypes.getName());

            // Both branches set the state because holders are reused; a row that was selected for
            // another item must be cleared.
            if (qualityTypes == selectedQualityTypes) {
                viewHolder.nameTextView.setSelected(true);
            } else {
                viewHolder.nameTextView.setSelected(false);
            }
            // The tag carries the item to the click handler, which reads it back from the view and
            // forwards it only when a listener exists and the tag is non-null.
            viewHolder.nameTextView.setTag(qualityTypes);
            viewHolder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilsApi.QualityTypes qualityTypes = (UtilsApi.QualityTypes) v.getTag();
                    if (clickListener != null && qualityTypes != null) {
                        clickListener.onRecyclerItemClick(v, qualityTypes);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public UtilsApi.QualityTypes getItem(int position) {
        UtilsApi.QualityTypes qualityType = null;
        // Positions at or past the end give null instead of an exception; with four items,
        // position 4 returns null.
        if (position < data.size()) {
            qualityType = data.get(position);
        }
        return qualityType;
    }

    /**
     * Only stores the value; the caller must notify the adapter before bound rows show the change.
     */
    public void setSelectedQualityTypes(UtilsApi.QualityTypes _selectedQualityTypes) {
        selectedQualityTypes = _selectedQualityTypes;
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;

        ProgramViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.phone_stream_settings_item_text);
        }
    }
}
