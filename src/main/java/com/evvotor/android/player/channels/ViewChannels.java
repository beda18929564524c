/*
 * Callbacks the presenter uses to push EPG results, load failures and card openings to the
 * channels screen.
 */
package com.evvotor.android.player.channels;

import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

import java.util.List;

public interface ViewChannels {

    void openCard(Program program, ViewCardMain itemViewHolder);

    void updateCurrentPrograms(List<Channel> channels);

    void errorLoad();
}
