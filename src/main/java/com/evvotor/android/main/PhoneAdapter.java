/*
 * Binds a mixed list of Channel and Program objects to card views in a RecyclerView. For a
 * Channel, the card shows the artwork, title, year and age rating, genres and a live progress bar
 * of its current program, when that program has a recorded logo. For a Program, the card shows its
 * own artwork and the logo of its owning channel, looked up through App. Selection is kept in
 * selectedItems: setSelectedItem toggles an entry and logs an analytics event, and the checkmark
 * shows only on Program cards while isItemCanSelected is true. The click and long-click listeners
 * receive the bound item through the card's tag.
 */
package com.evvotor.android.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, not a copy, so changes made to it from
     * outside reach the adapter without any notify call.
     */
    public ArrayList<Object> data;
    public Activity activity;

    private OnItemLongClickListener longClickListener;
    private Utils.OnRecyclerItemClickListener clickListener;
    /**
     * When true, Program cards show the selection card and its checkmark; Channel cards never do.
     */
    private boolean isItemCanSelected;
    /**
     * Toggled with equals-based contains/remove, but matched to cards by program id during
     * binding.
     */
    private ArrayList<Object> selectedItems;

    private Picasso picasso;

    public PhoneAdapter(Activity activity, ArrayList<Object> data) {
        this.activity = activity;
        this.data = data;
        this.picasso = App.getPicasso();
        this.longClickListener = null;
        this.clickListener = null;
        this.isItemCanSelected = false;
        this.selectedItems = new ArrayList<>();
    }

    /**
     * Long-click and click listeners are attached only at bind time, so rows already bound keep
     * what they had until they are rebound.
     */
    public PhoneAdapter(Activity activity, ArrayList<Object> data, OnItemLongClickListener longClickListener, Utils.OnRecyclerItemClickListener clickListener) {
        this(activity, data);
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
    }

    public PhoneAdapter(Activity activity, ArrayList<Object> data, Utils.OnRecyclerItemClickListener clickListener) {
        this(activity, data);
        this.clickListener = clickListener;
    }

    /**
     * Appends the entries and rebinds every row, because no range is given to RecyclerView.
     */
    public void addAll(ArrayList<Object> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes every element equal to any element of the argument, so duplicates are all dropped,
     * then refreshes the whole list.
     */
    public void removeAll(List<Object> data) {
        this.data.removeAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * List.set throws for a position outside 0..size-1; only that one row is rebound.
     */
    public void replace(int position, Object item) {
        this.data.set(position, item);
        notifyItemRangeChanged(position, 1);
    }

    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * The index may be 0..size; only the inserted row is announced, so the rows after it shift
     * with animation.
     */
    public void add(final int index, final Object item) {
        this.data.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    /**
     * Appends by inserting at the current size.
     */
    public void add(Object item) {
        add(this.data.size(), item);
    }

    /**
     * Caches the card's child views once per holder so binding avoids repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView stgvImageView;
        private TextView titleTextView;
        private TextView yearCountryDescTextView;
        private TextView genreDescTextView;
        private ImageView channelImageView;
        private View lockChannelView;
        private View channelLayout;
        private TextView channelGrayTitle;
        private ProgressBar progressBar;
        private CardView cardView;
        private View selectedCardView;
        private ImageView selectedImageView;

        public ViewHolder(View holderView) {
            super(holderView);
            this.stgvImageView = holderView.findViewById(R.id.phone_recyclerview_item_icon);
            this.titleTextView = holderView.findViewById(R.id.phone_recycler_item_title);
            this.yearCountryDescTextView = holderView.findViewById(R.id.phone_recycler_item_year_desc);
            this.genreDescTextView = holderView.findViewById(R.id.phone_recycler_item_genre_desc);
            this.channelImageView = holderView.findViewById(R.id.channel_icon_image);
            this.lockChannelView = holderView.findViewById(R.id.lock_image);
            this.channelLayout = holderView.findViewById(R.id.phone_channel_icon_layout);
            this.channelGrayTitle = holderView.findViewById(R.id.phone_recycler_item_channel);
            this.progressBar = holderView.findViewById(R.id.phone_recycler_item_progressbar);
            // A scale of 1000 lets onBindViewHolder set progress in tenths of a percent.
            this.progressBar.setMax(1000);
            this.cardView = holderView.findViewById(R.id.card_view);
            this.selectedCardView = holderView.findViewById(R.id.selected_card);
            this.selectedImageView = holderView.findViewById(R.id.phone_selected_image);
        }
    }

    @Override
    public PhoneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.phone_main_card, parent, false);
        return new PhoneAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // A null entry binds nothing, so a recycled card keeps whatever it showed before.
        Object item = this.data.get(i);
        if (item != null) {
            // An empty string marks a value as absent; the visibility blocks below test isEmpty on
            // each one.
            String programIconUrl = "";
            String channelIconUrl = "";
            String title = "";
            String yearCountryString = "";
            String genreString = "";
            boolean isChannelAvailable = false;

            if (item instanceof Channel) {
                Channel channel = (Channel) item;
                // The channel name is only the default title; it is replaced by the program name
                // when the current program has a recorded logo.
                title = channel.name;

                if (channel.program_list != null && channel.program_list.size() > 0) {
                    Program program = channel.getCurrentProgramm();
                    if (program != null) {
                        if (program.logo_list != null && program.logo_list.logo_recorded != null) {
                            programIconUrl = program.logo_list.logo_recorded;
                            title = program.name;
                            yearCountryString = getYearCountryString(program);
                            genreString = getGenreString(program);

                            Program currentProgram = channel.getCurrentProgramm();
                            if (currentProgram != null && currentProgram.id == program.id) {
                                // Program times are in seconds and are scaled by 1000L to
                                // milliseconds. For a start of 1000 s, an end of 4600 s and a now
                                // of 2800000 ms: position = 1800000, duration = 3600000, pos =
                                // 1800000 * 1000 / 3600000 = 500, which gives a half-full bar.
                                long nowSecondMillisek = Calendar.getInstance().getTimeInMillis();
                                long position = (nowSecondMillisek - program.date_start * 1000L);
                                long duration = (program.date_end - program.date_start) * 1000L;
                                // Multiplying before dividing keeps the per-mille precision in
                                // long arithmetic; dividing first would truncate the result to 0.
                                long pos = (position * 1000L / duration);
                                viewHolder.progressBar.setProgress((int) pos);
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                if (channel.logo_list != null && channel.logo_list.logo_big != null) {
                    channelIconUrl = channel.logo_list.logo_big;
                }

                // Only the value 1 counts as available; any other value makes the lock icon show
                // further down.
                if (channel.available == 1) {
                    isChannelAvailable = true;
                } else {
                    isChannelAvailable = false;
                }
                // Hidden explicitly so a recycled card that last showed a selectable Program does
                // not keep its checkmark.
                viewHolder.selectedCardView.setVisibility(View.GONE);
            }

            // Fields are filled only when the program has a recorded logo; otherwise the strings
            // stay empty and the placeholder path below runs.
            if (item instanceof Program) {
                Program program = (Program) item;

                if (program.logo_list != null && program.logo_list.logo_recorded != null) {
                    programIconUrl = program.logo_list.logo_recorded;
                    title = program.name;
                    yearCountryString = getYearCountryString(program);
                    genreString = getGenreString(program);
                    // Standalone programs never show a progress bar.
                    viewHolder.progressBar.setVisibility(View.GONE);

                    // When no channel is found, or it has no big logo, channelIconUrl stays empty
                    // and the channel badge is hidden.
                    Channel channel = App.getChannelFromId(program.getChannelId());
                    if (channel != null && channel.logo_list != null && channel.logo_list.logo_big != null) {
                        channelIconUrl = channel.logo_list.logo_big;
                        if (channel.available == 1) {
                            isChannelAvailable = true;
                        } else {
                            isChannelAvailable = false;
                        }
                    }
                }

                // The card is reset to unselected first, then marked selected when any Program in
                // selectedItems has the same id.
                if (isItemCanSelected) {
                    viewHolder.selectedCardView.setVisibility(View.VISIBLE);
                    viewHolder.selectedImageView.setImageResource(R.mipmap.record_unselected);
                    viewHolder.selectedCardView.setSelected(false);
                    for (Object object : selectedItems) {
                        if (object instanceof Program) {
                            Program selectedProgram = (Program) object;
                            if (program.id == selectedProgram.id) {
                                viewHolder.selectedImageView.setImageResource(R.mipmap.record_selected);
                                viewHolder.selectedCardView.setSelected(true);
                            }
                        }
                    }
                } else {
                    viewHolder.selectedCardView.setVisibility(View.GONE);
                }
            }

            // With artwork, the image is resized to the placeholder's intrinsic size so loaded
            // cards match the placeholder's dimensions; the gray channel title is hidden.
            if (!programIconUrl.isEmpty()) {
                Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.placeholder_card);
                if (drawable != null) {
                    picasso.with(activity).load(programIconUrl).resize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()).placeholder(R.mipmap.placeholder_card).into(viewHolder.stgvImageView);
                } else {
                    picasso.with(activity).load(programIconUrl).placeholder(R.mipmap.placeholder_card).into(viewHolder.stgvImageView);
                }
                viewHolder.channelGrayTitle.setVisibility(View.GONE);
            } else {
                picasso.with(activity).load(R.mipmap.placeholder_card).into(viewHolder.stgvImageView);
                viewHolder.channelGrayTitle.setVisibility(View.VISIBLE);
                viewHolder.genreDescTextView.setVisibility(View.GONE);
                viewHolder.yearCountryDescTextView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.titleTextView.setText(title);
            }

            if (!channelIconUrl.isEmpty()) {
                viewHolder.channelLayout.setVisibility(View.VISIBLE);
                picasso.with(activity).load(channelIconUrl).into(viewHolder.channelImageView);
                if (isChannelAvailable) {
                    viewHolder.lockChannelView.setVisibility(View.GONE);
                } else {
                    viewHolder.lockChannelView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.channelLayout.setVisibility(View.GONE);
            }
            // Runs after the placeholder branch, so a non-empty value here decides the final
            // visibility.
            if (!yearCountryString.isEmpty()) {
                viewHolder.yearCountryDescTextView.setVisibility(View.VISIBLE);
                viewHolder.yearCountryDescTextView.setText(yearCountryString);
            } else {
                viewHolder.yearCountryDescTextView.setVisibility(View.GONE);
            }
            if (!genreString.isEmpty()) {
                viewHolder.genreDescTextView.setVisibility(View.VISIBLE);
                viewHolder.genreDescTextView.setText(genreString);
            } else {
                viewHolder.genreDescTextView.setVisibility(View.GONE);
            }
            // This must come after the genre block: titles longer than 26 characters hide the
            // genre line, even when it was just made visible.
            if (!title.isEmpty()) {
                viewHolder.titleTextView.setVisibility(View.VISIBLE);
                viewHolder.titleTextView.setText(title);

                if (title.length() > 26) {
                    viewHolder.genreDescTextView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.titleTextView.setVisibility(View.GONE);
            }

            // The tag holds the current item, so a recycled card reports the item it now shows
            // rather than the one it was created for.
            if (longClickListener != null) {
                viewHolder.cardView.setTag(item);
                viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Object object = v.getTag();
                        if (object != null) {
                            // The field is read at click time, so after
                            // setOnItemLongClickListener(null) the listener already attached calls
                            // nothing.
                            if (longClickListener != null) {
                                longClickListener.OnItemLongClick(object);
                            }
                        }
                        // Returning false leaves the press unconsumed, so a click listener on the
                        // same card can also fire when the finger lifts.
                        return false;
                    }
                });
            }
            if (clickListener != null) {
                viewHolder.cardView.setTag(item);
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = v.getTag();
                        if (object != null) {
                            clickListener.onRecyclerItemClick(v, object);
                        }
                    }
                });
            }
        }
    }

    /**
     * Example: year 2015 and rating_age 16 give "2015, 16+"; year 0 and rating 12 give "12+"; both
     * zero give "".
     */
    private String getYearCountryString(Program program) {
        String infoString = "";
        if (program.year > 0) {
            infoString = String.valueOf(program.year);
        }
        if (program.rating_age != 0) {
            String ratingAge = String.valueOf(program.rating_age) + "+";
            if (infoString.isEmpty()) {
                infoString = ratingAge;
            } else {
                infoString += ", " + ratingAge;
            }
        }
        return infoString;
    }

    /**
     * Joins the tags with ", ", for example ["Drama", "Comedy"] gives "Drama, Comedy"; a null tag
     * list gives an empty string, which hides the genre line.
     */
    private String getGenreString(Program program) {
        String infoString = "";
        if (program.getTagList() != null) {
            String tags = TextUtils.join(", ", program.getTagList());
            if (!infoString.isEmpty()) {
                infoString += ", " + tags;
            } else {
                infoString = tags;
            }
        }
        return infoString;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (this.data != null) ? this.data.size() : 0;
    }

    /**
     * Rebinds every row so the cards pick up the new listener.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        notifyDataSetChanged();
    }

    /**
     * Membership is tested with equals, so the same object passed twice unselects it; each toggle
     * logs either a select or an unselect event and rebinds every row.
     */
    public void setSelectedItem(Object selectedItem) {
        if (selectedItems.contains(selectedItem)) {
            App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.UNSELECT_RECORDED.toString()));
            selectedItems.remove(selectedItem);
        } else {
            App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.SELECT_RECORDED.toString()));
            selectedItems.add(selectedItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller affect which cards show as selected.
     */
    public List<Object> getSelectedItems() {
        return selectedItems;
    }

    public void setUnSelectedAllItem() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects every item, Channels included, each once.
     */
    public void setSelectedAllItem() {
        // Replaces the selection with the current data contents; Channel entries never show a
        // checkmark because binding matches only Programs.
        selectedItems.clear();
        selectedItems.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the selection cards appear or hide at once.
     */
    public void setIsItemCanSelected(boolean isItemCanSelected) {
        this.isItemCanSelected = isItemCanSelected;
        notifyDataSetChanged();
    }

    /**
     * Receives the item stored in the card's tag, which is a Channel or a Program.
     */
    public interface OnItemLongClickListener {
        void OnItemLongClick(Object object);
    }
}
