/*
 * Shows the user's recorded programs in a grid and lets the user play or delete them. updateItems
 * and onResume ask the presenter to loadRecorded, and the presenter answers through
 * updateProgramList, which mirrors the list into App.recorded and builds a PhoneAdapter wired to
 * the tap and long-press listeners. A tap plays a finished recording in ActivityPlayer. A long
 * press calls setEditView, which turns taps into selection and adds a select-all toggle above the
 * grid. deleteRecord sends the selection to presenter.removeFromRecord; removeFromRecordSuccess
 * drops those items, and setStandartRecordedView leaves edit mode, with isEditMode and
 * isSelectedAll shared by the listeners and these methods.
 */
package com.evvotor.android.main;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragmentRecorded extends PhoneFragmentBase {

    /**
     * True from setEditView until setStandartRecordedView; while it is set, tapping a card changes
     * the selection instead of playing it.
     */
    private boolean isEditMode;
    /**
     * Remembers the state of the select-all toggle so each tap on it flips between selecting and
     * clearing every item; it is reset when edit mode ends.
     */
    private boolean isSelectedAll;

    /**
     * Builds the fragment with an empty argument bundle; this class puts no arguments in it.
     */
    public static PhoneFragmentRecorded newInstance(){
        PhoneFragmentRecorded fragment = new PhoneFragmentRecorded();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In edit mode any tapped object goes to the adapter's selection; outside it only Program
     * objects react, and other types are ignored.
     */
    Utils.OnRecyclerItemClickListener clickListener = new Utils.OnRecyclerItemClickListener() {
        @Override
        public void onRecyclerItemClick(View view, Object object) {
            if(isEditMode){
                adapter.setSelectedItem(object);
            }else  if (object instanceof Program) {
                // Inside this anonymous listener, this is the listener object, so the event name
                // is built from the listener's class name rather than the fragment's.
                App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.CARD_CLICKED.toString()));

                Program program = (Program) object;

                // A program plays only when it is no longer recording and has already started.
                // date_start is in unix seconds, so it is compared with the current time in seconds.
                if(!program.isRecording() && program.date_start <= System.currentTimeMillis() / 1000){
                    startPlayer(program);
                } else {
                    // Reached while the program is still recording or when date_start is later
                    // than now.
                    Utils.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.program_has_not_been_recorded_yet));
                }

            }
        }
    };

    /**
     * The first long press enters edit mode, selects the pressed card and unregisters itself, so
     * later long presses do nothing until updateProgramList builds a new adapter with this
     * listener again.
     */
    PhoneAdapter.OnItemLongClickListener longClickListener = new PhoneAdapter.OnItemLongClickListener() {
        @Override
        public void OnItemLongClick(Object object) {
            // getActivity is null once the fragment is detached; the cast expects the host to be
            // PhoneActivityMain.
            if(getActivity() != null) {
                ((PhoneActivityMain)getActivity()).showDeteleRecordedActionBar();
            }
            setEditView();
            // Runs after setEditView, which has already switched the adapter into selectable mode.
            adapter.setSelectedItem(object);
            adapter.setOnItemLongClickListener(null);
        }
    };

    /**
     * Rebuilds the App.currentPath breadcrumb as TV / recorded / channel name / program id,
     * broadcasts it, then starts ActivityPlayer with the program and channel ids and the
     * channel-stream flag set to false.
     */
    private void startPlayer(Program program){
        // Path
        App.currentPath.clear();
        App.currentPath.add("TV");
        App.currentPath.add("recorded");
        Channel channel = App.getChannelFromId(program.getChannelId());
        // An unknown channel id leaves the name out, so program 42 on such a channel gives the
        // path TV, recorded, 42.
        if (channel != null) {
            App.currentPath.add(channel.name);
        }
        App.currentPath.add(String.valueOf(program.id));
        App.sendChangePathEvent();

       Intent intent = new Intent(getActivity(), ActivityPlayer.class);
        intent.putExtra("IS_CHANNEL_STREAM_EXTRA", false);
        intent.putExtra("PROGRAM_ID_KEY", program.id);
        intent.putExtra("CHANNEL_ID_KEY",program.getChannelId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called after the presenter has removed the recordings. It copies the selection first so that
     * removeAll and the count still see the selected items, whatever setUnSelectedAllItem does to
     * the adapter's own selection.
     */
    @Override
    public void removeFromRecordSuccess() {
        if (adapter != null) {
            List<Object> selectedObjects = new ArrayList<>(adapter.getSelectedItems());
            adapter.setUnSelectedAllItem();
            adapter.removeAll(selectedObjects);
            Utils.showToast(getActivity(),"Удалено: " + selectedObjects.size());
            if(getActivity() != null) {
                ((PhoneActivityMain) getActivity()).setTVMenu();
            }
            // When the last recording has been removed, the grid is swapped for the empty-state
            // view.
            if(adapter.getItemCount() == 0) {
                showEmptyRecorded();
            }

        }
    }

    /**
     * Creates the presenter on first use, clears the empty and error views and starts loading; the
     * result arrives in updateProgramList.
     */
    @Override
    public void updateItems() {
        App.log("LOAD VIEW PAGE", "PhoneFragmentRecorded updateItems()");
        if (presenter == null) {
            presenter = new PresenterBrowseImpl(this);
        }
        showProgressBar();
        hideEmptyRecorded();
        hideErrorView();
        presenter.loadRecorded();
    }

    @Override
    public void onResume() {
        // Reloads the list every time the fragment resumes; presenter is expected to exist by
        // then.
        super.onResume();

        showProgressBar();
        presenter.loadRecorded();
    }

    /**
     * Replaces the grid with an image and instruction text. It also hides the edit menu item,
     * since there is nothing to select.
     */
    private void showEmptyRecorded(){
        rootGridLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        ImageView emptyMainPageImage = emptyLayout.findViewById(R.id.empty_main_list_image);
        emptyMainPageImage.setImageResource(R.mipmap.recording_empty);
        ((TextView) emptyLayout.findViewById(R.id.empty_main_fragment_text)).setText("В телепрограмме выберите передачу и нажмите \"записать\"\n Записанные передачи будут попадать в этот раздел");
        if(getActivity() != null){
            ((PhoneActivityMain)getActivity()).showEditRecordMenuItem(false);
        }
    }

    private void hideEmptyRecorded(){
        rootGridLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateCabMenu(List<String> phoneCabData) {

    }

    @Override
    public void loadNextAfterActions() {

    }


    /**
     * Every load replaces the App.recorded copy. An empty result shows the empty view and keeps
     * the old adapter; a non-empty one gets a fresh adapter, which also restores the long-press
     * listener.
     */
    @Override
    public void updateProgramList(List<Program> programs) {
        App.recorded.clear();
        App.recorded.addAll(programs);

        App.log("Recorded programs", programs.size());

        if (programs.size() == 0) {
            showEmptyRecorded();
        } else {
            // items refers to the presenter's list itself, not a copy, and the raw cast needs that
            // list to be an ArrayList.
            items = (ArrayList) programs;
            adapter = new PhoneAdapter(getActivity(),items,longClickListener, clickListener);
            gridView.setAdapter(adapter);
            hideEmptyRecorded();
        }
        hideProgressBar();
    }

    @Override
    public void setCategoriesName(ArrayList<String> categoriesNames) {

    }


    /**
     * Ignores position: it only logs the event and resets the path to TV / epg.
     */
    @Override
    public void setCategory(final int position) {
        App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.SET_CATEGORY.toString()));
        App.currentPath.clear();
        App.currentPath.add("TV");
        App.currentPath.add("epg");
        App.sendChangePathEvent();
    }

    @Override
    public void selectChannel(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void unselectChannel(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void openCard(Object item, BaseCardView cardView) {

    }

    @Override
    public void updateMenuCategories(List<Category> categories) {

    }

    @Override
    public void updateMenuCurrentPrograms(List<Channel> channels) {

    }

    @Override
    public void showActionsImage(Actions action) {

    }

    @Override
    public void updateMenuRecomended(List<Featured> featured,String title) {

    }

    @Override
    public void updateMenuPackages(List<Packages> tarifses) {

    }

    /**
     * Inflates the select-all bar and inserts it at index 0 of rootGridLayout, above the grid.
     * With no adapter yet, only the mode flag is set.
     */
    public void setEditView(){
        isEditMode = true;
        if (adapter != null) {
            adapter.setIsItemCanSelected(true);
            ViewGroup actionView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.phone_selected_all_layout,rootGridLayout,false);
            ImageView actionImageVoew = actionView.findViewById(R.id.phone_selected_all_image);
            actionImageVoew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips between clearing and selecting every item and swaps the icon
                    // to match.
                    if(isSelectedAll){
                        if(adapter!= null) {
                            adapter.setUnSelectedAllItem();
                        }
                        isSelectedAll = false;
                        ((ImageView)view).setImageResource(R.mipmap.record_unselected);
                    }else {
                        if(adapter!= null) {
                            adapter.setSelectedAllItem();
                        }
                        isSelectedAll = true;
                        ((ImageView)view).setImageResource(R.mipmap.record_selected);
                    }

                }
            });
            rootGridLayout.addView(actionView,0);
        }
    }

    /**
     * Removes the child at index 0, where setEditView put the bar, but only if rootGridLayout has
     * more than one child. It then clears the selection and the mode flags.
     */
    public void setStandartRecordedView(){
        if (rootGridLayout.getChildCount() > 1)
            rootGridLayout.removeViewAt(0);
        isEditMode = false;
        isSelectedAll = false;
        if (adapter != null) {
            adapter.setIsItemCanSelected(false);
            adapter.setUnSelectedAllItem();
        }
    }

    /**
     * Does nothing without a presenter, an adapter or a selection. The outcome arrives later
     * through removeFromRecordSuccess.
     */
    public void deleteRecord(){
        App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName()+ EventButtonAction.ButtonIds.DETAIL_UNSET_FROM_RECORD.toString()));

        if(presenter!=null && adapter != null){
            List<Object> selectedObjects = adapter.getSelectedItems();
            if(selectedObjects != null && selectedObjects.size() > 0) {
                // Only the first selected item's type is checked before the whole list is cast and
                // passed on as programs.
                if (selectedObjects.get(0) instanceof Program) {
                    List<Program> programs = (List<Program>) (Object) selectedObjects;
                    presenter.removeFromRecord(programs);
                }
            }
        }
    }
}
