/*
 * Operations a player screen offers: play a URL, refresh a channel's current program, show
 * channels or the EPG, or show an error.
 */
package com.evvotor.android.player;

import com.evvotor.android.api.models.Channel;

public interface ViewPlayer {

    void playStream(final String url);
    void updateCurrentProgramForChannel(Channel channel);
    void showChannels();
    void showEpg();
    void showError(String errorText);
}
