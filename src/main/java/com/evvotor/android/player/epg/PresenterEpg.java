package com.evvotor.android.player.epg;

import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

/** Представляет колбэки для основного фрагмента */
public interface PresenterEpg {

    /**
     * This passes a clicked program card on to the view.
     */
    void OnItemViewClicked(Program program, ViewCardMain cardMain);

    void onResume();

    void onPause();

    /** Загружаем программу передач канала */
    void loadEpg(int channelId);
}
