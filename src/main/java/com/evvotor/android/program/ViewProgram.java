/*
 * Callbacks a program-detail presenter uses to drive its view: building the details row from the
 * recorded list, refreshing a channel schedule, opening a program, and reporting errors or
 * recording results.
 */
package com.evvotor.android.program;

import android.widget.ImageView;

import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SuccessfulAnswerWithTime;

import java.util.List;

public interface ViewProgram {
    void setupDetailsProgram(List<Program> detailsOverviewRow);
    void updateProgramListForChannel(Channel channel);
    void selectProgramm(Program programm, ImageView imageView);
    void showError(String error);
    void addToRecordSuccess(SuccessfulAnswerWithTime result);
    void removeFromRecordSuccess(SuccessfulAnswerWithTime result);
}
