/*
 * Contract a recommended-grid view uses to start loads, follow pause and resume, and pass card
 * clicks on.
 */
package com.evvotor.android.recommended;

import androidx.leanback.widget.BaseCardView;

import com.google.gson.JsonObject;
import com.evvotor.android.api.models.Program;

public interface PresenterRecommended {
    void loadRecommended(String plugin, String method, JsonObject jsonObject);
    void onPause();
    void onResume();
    void OnItemViewClicked(Program item, BaseCardView baseCardView);
}
