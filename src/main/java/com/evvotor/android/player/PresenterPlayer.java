/*
 * Player presenter contract: load a channel's current program, resolve stream URLs, and follow
 * resume and pause.
 */
package com.evvotor.android.player;

import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;

public interface PresenterPlayer {

    void loadCurrentProgramm(int channelId);

    void onResume();

    void onPause();

    void loadStreamUrlFromChannel(Channel mSelectedChannel);

    void loadStreamUrlFromProgramm(Program mSelectedProgram);
}
