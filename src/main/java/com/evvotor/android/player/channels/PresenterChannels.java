/*
 * Operations the channels view calls on its presenter: loading EPG data and following pause and
 * resume.
 */
package com.evvotor.android.player.channels;

import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

public interface PresenterChannels {

    void loadChannels();

    void onPause();

    void onResume();

    void OnItemViewClicked(Program item, ViewCardMain view);
}
