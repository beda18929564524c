/*
 * Operations that browse fragments call on their presenter: load methods such as loadRecorded and
 * loadPackages request data, and results come back through fragment callbacks like
 * updateProgramList, updateMenuPackages and removeFromRecordSuccess.
 */
package com.evvotor.android.main;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.evvotor.android.api.models.Program;

import java.util.List;

public interface PresenterBrowse {

    void getCurrentProgramForChannel(Presenter.ViewHolder channelViewHolder);

    void OnItemViewClicked(Object obj, BaseCardView baseCardView);

    void OnItemViewSelected(Presenter.ViewHolder channelViewHolder);

    void getActions();

    void activateAction(long id);

    void loadCategories();

    void loadLive();

    void loadRecommended();

    void loadRecorded();

    void loadPackages();

    void removeFromRecord(List<Program> programs);

    void OnHeadersTransitionStop(boolean headerShow);

    void loadCurrentPrograms();

    void loadCabData();

    void onResume();

    void onPause();
}
