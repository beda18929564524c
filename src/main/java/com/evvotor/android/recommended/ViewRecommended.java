/*
 * Callbacks a presenter uses to show a loaded program list, report an error, and open a clicked
 * card.
 */
package com.evvotor.android.recommended;

import androidx.leanback.widget.BaseCardView;

import com.evvotor.android.api.models.Program;

import java.util.List;

public interface ViewRecommended {
    void updateProgramList(List<Program> programs);

    void showError(Throwable throwable);

    void openCard(Object item, BaseCardView baseCardView);
}
