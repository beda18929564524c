/*
 * Calls a program guide screen makes on its presenter: loading listings, recordings and
 * current-program details, adding or removing recordings by program id, handling item clicks and
 * selection, and following resume and pause.
 */
package com.evvotor.android.program;

import android.widget.ImageView;

import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;

public interface PresenterProgram {
    void loadProgrammList(Channel channel);
    void addToRecord(long programId);
    void removeFromRecord(long programId);
    void OnProgrammItemClicked(Program program, ImageView imageView);
    void OnProgrammItemSelected(Program program);
    void loadRecoredList();
    void loadCurrentProgramInfo(long programId);
    void onResume();
    void onPause();
}
