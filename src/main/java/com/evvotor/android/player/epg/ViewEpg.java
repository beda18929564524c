package com.evvotor.android.player.epg;

import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

/** Представляет колбэки для основного фрагмента */
public interface ViewEpg {

    void openCard(Program program, ViewCardMain cardMain);

    /**
     * This receives the localized message of a failed load that App did not handle itself.
     */
    void showError(String msg);

    /** Заполняем список передачами канала */
    void update(Channel channel);
}
