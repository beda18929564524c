/*
 * Shows a list of aspect ratios over an anchor view, preselects the ratio stored for the current
 * channel, and reports the user's choice through SaveStreamSettings. setAnchorView must run before
 * show: it records the anchor and inflates the phone or TV layout. It also wires the RecyclerView
 * with PhoneAspectRatioAdapter, which show then updates. Picking a row hides the overlay and calls
 * saveSettings. Back, or a tap on the phone layout's root, hides it and calls
 * hideSettingsWithoutSave. mShowing stops show from adding the view to the anchor a second time.
 */
package com.evvotor.android.player;

import android.content.Context;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Channel;
import com.evvotor.tv.R;

import java.util.Arrays;
import java.util.List;

public class ViewAspectRatioController extends FrameLayout {
    private static final String TAG = "ViewVideoSettingsController";
    private SaveStreamSettings saveStreamSettings;
    private RecyclerView recyclerView;

    /**
     * Each constant holds a numeric id, a width-to-height ratio and a label from string resources.
     * Example: ASPECT_16_9 has id 2 and value 16/9 ≈ 1.778. The labels are read through
     * App.getContext() when the enum class is first used, so that context must already exist.
     */
    public enum AspectRatio {
        ASPECT_FULLSCREEN(0, 1.0f, App.getContext().getString(R.string.aspect_fullscreen)),
        ASPECT_4_3(1, 4.0f/3.0f, App.getContext().getString(R.string.aspect_4_3)),
        ASPECT_16_9(2, 16.0f/9.0f, App.getContext().getString(R.string.aspect_16_9)),
        ASPECT_16_10(3, 16.0f/10.0f, App.getContext().getString(R.string.aspect_16_10));

        private int id;
        private String name;
        private float value;

        AspectRatio(int _id, float _value, String _name) {
            this.id = _id;
            this.name = _name;
            this.value = _value;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns the localized label, which is the text each list row shows.
         */
        @Override
        public String toString() {
            return name;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * saveSettings follows a row choice, while hideSettingsWithoutSave follows a dismissal where
     * no ratio was picked.
     */
    public interface SaveStreamSettings {
        void saveSettings(AspectRatio aspectRatio);
        void hideSettingsWithoutSave();
    }

    private Context mContext;
    private ViewGroup mAnchor;
    private View mRoot;
    private boolean mShowing;

    /**
     * This constructor and the Context-only one leave saveStreamSettings null, so a choice only
     * hides the overlay and no callback runs.
     */
    public ViewAspectRatioController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = null;
        mContext = context;
        App.log(TAG, "ViewVideoSettingsController");
    }

    public ViewAspectRatioController(Context context) {
        super(context);
        mContext = context;
        App.log(TAG, "ViewVideoSettingsController");
    }

    /**
     * Inflation later uses the activity's base context, and the callback stored here receives
     * every choice and dismissal.
     */
    public ViewAspectRatioController (ActivityPlayer activityPlayer, SaveStreamSettings saveStreamSettings) {
        this(activityPlayer.getBaseContext());
        App.log(TAG, "ViewVideoSettingsController");
        this.saveStreamSettings = saveStreamSettings;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Builds the list only when a controller view has already been inflated into mRoot.
        if (mRoot != null)
            initControllerView(mRoot);
    }

    /**
     * Drops any earlier child and inflates a fresh controller view, so calling this again also
     * builds a new adapter with no selection.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the phone layout's root dismisses on tap; the TV layout has no such listener and is
        // closed with Back or by choosing a row.
        if(App.appType == App.AppType.PHONE) {
            mRoot = inflate.inflate(R.layout.phone_aspect_ratio_controller, null);
            mRoot.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    hide();
                    if (saveStreamSettings != null){
                        saveStreamSettings.hideSettingsWithoutSave();
                    }
                }
            });
        } else {
            mRoot = inflate.inflate(R.layout.tv_aspect_ratio_controller, null);
        }
        initControllerView(mRoot);

        return mRoot;
    }

    private void initControllerView(View v) {
        recyclerView = v.findViewById(R.id.settings_aspect_ratio_recyclerView);
        // If the layout lacks this id, the list is not set up and show skips the preselection
        // step.
        if(recyclerView != null) {
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(App.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Lists all four AspectRatio values in declaration order, so a row's position equals
            // its ratio's id (0 to 3).
            recyclerView.setAdapter(new PhoneAspectRatioAdapter(Arrays.asList(AspectRatio.values()), new Utils.OnRecyclerItemClickListener() {
                @Override
                public void onRecyclerItemClick(View view, Object object) {
                    if(object instanceof AspectRatio) {
                        AspectRatio aspectRatio = (AspectRatio) object;
                        hide();
                        if (saveStreamSettings != null){
                            saveStreamSettings.saveSettings(aspectRatio);
                        }
                    }
                }
            }));
        }
    }

    public void show(final Channel currentChannel) {
        // Does nothing when the overlay is already showing, when setAnchorView was never called or
        // when there is no channel.
        if (!mShowing && mAnchor != null && currentChannel != null) {
            if(recyclerView != null && recyclerView.getAdapter() != null) {
                int position = -1;
                int ratioId;
                PhoneAspectRatioAdapter adapter = (PhoneAspectRatioAdapter) recyclerView.getAdapter();
                // A negative id means no ratio is stored, so row 0 (fullscreen) is selected. An id
                // that matches no row leaves position at -1 and keeps the old selection. Example:
                // ratioId 2 is matched at i = 2, which is ASPECT_16_9.
                ratioId = App.getInstance().getAspectRatioByChannelId(currentChannel);
                if(ratioId >= 0) {
                    for (int i=0; i < adapter.getItemCount(); i++){
                        AspectRatio item = adapter.getItem(i);
                        if (ratioId == item.getId()){
                            position = i;
                        }
                    }
                } else {
                    position = 0;
                }
                if (position >= 0) {
                    adapter.setSelectedPosition(position);
                }
                // Rebinds every row so the highlight follows the new selectedPosition.
                adapter.notifyDataSetChanged();
            }

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
            );

            // The overlay fills the anchor, and taking focus lets dispatchKeyEvent receive Back.
            mAnchor.addView(this, tlp);
            requestFocus();
            mShowing = true;
        }
    }

    /**
     * The exception from removal is only logged, and mShowing is cleared either way so a later
     * show can add the view again.
     */
    public void hide() {
        if (mAnchor == null) {
            return;
        }
        try {
            mAnchor.removeView(this);
        }
        catch (IllegalArgumentException ex) {
            App.log("MediaController", "already removed");
        }
        mShowing = false;
    }

    /**
     * Back is always consumed: it hides the overlay and reports a dismissal without a save. Other
     * keys go to the children, such as the list for D-pad movement.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        int keyCode = event.getKeyCode();
        if (keyCode ==  KeyEvent.KEYCODE_BACK) {
            hide();
            if (saveStreamSettings != null){
                saveStreamSettings.hideSettingsWithoutSave();
            }
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    private static class PhoneAspectRatioAdapter extends RecyclerView.Adapter<PhoneAspectRatioAdapter.ProgramViewHolder> {

        public static class ProgramViewHolder extends RecyclerView.ViewHolder {
            TextView nameTextView;

            ProgramViewHolder(View itemView) {
                super(itemView);
                // The item layout's root view must be a TextView, or this cast throws.
                nameTextView = (TextView)itemView;
            }
        }

        private List<AspectRatio> data;
        private Utils.OnRecyclerItemClickListener clickListener;
        /**
         * -1 means no row is highlighted until show calls setSelectedPosition.
         */
        private int selectedPosition;

        public PhoneAspectRatioAdapter(List<AspectRatio> data, Utils.OnRecyclerItemClickListener clickListener) {
            this.data = data;
            this.clickListener = clickListener;
            this.selectedPosition = -1;
        }

        @Override
        public ProgramViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_aspect_ratio_player_value, viewGroup, false);
            return new ProgramViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ProgramViewHolder holder, int position) {
            AspectRatio aspectRatio = data.get(position);
            if(aspectRatio != null) {
                holder.nameTextView.setText(aspectRatio.toString());
                holder.nameTextView.setFocusable(true);

                //highlight the currently selected aspect ratio
                if (selectedPosition == position) {
                    // On TV the selected row takes focus so D-pad navigation starts there; on
                    // phone it is only marked selected.
                    if(App.appType == App.AppType.TV) {
                        holder.nameTextView.requestFocus();
                    } else {
                        holder.nameTextView.setSelected(true);
                    }
                } else {
                    holder.nameTextView.setSelected(false);
                }
                //and set tag so we can retrieve the associated aspect ratio when clicking
                holder.nameTextView.setTag(aspectRatio);
                // The listener reads the ratio from the tag rather than the bound position, so a
                // recycled view reports the ratio it was last bound to.
                holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AspectRatio aspectRatio = (AspectRatio) v.getTag();
                        if (clickListener != null && aspectRatio != null) {
                            clickListener.onRecyclerItemClick(v, aspectRatio);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Returns null when position is at or past the end of the list.
         */
        public AspectRatio getItem(int position) {
            AspectRatio aspectRatio = null;
            if (position < data.size()) {
                aspectRatio = data.get(position);
            }
            return aspectRatio;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }
}
