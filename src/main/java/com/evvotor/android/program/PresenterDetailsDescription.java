/*
 * The subtitle puts the age rating first and the tags after it: rating 12 with tag Comedy gives
 * "12+ , Comedy", rating 0 gives just "Comedy", and no tags gives "12+ ". A null description shows
 * as empty body text, and a null item leaves all three views unchanged.
 */
package com.evvotor.android.program;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.text.TextUtils;

import com.evvotor.android.api.models.Program;

/**
 * Binds a program's title, age rating, tags and description to the details view.
 */
public class PresenterDetailsDescription extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {

        final Program program = (Program) item;

        String typeString;
        if (program != null) {
            viewHolder.getTitle().setText(program.name);
            typeString = "";
            if(program.rating_age != 0) {
                typeString = typeString + String.valueOf(program.rating_age) + "+ " ;
            }
            if(program.getTagList() != null && !program.getTagList().isEmpty()) {
                if(!typeString.isEmpty()) {
                    typeString += ", ";
                }
                if(!program.getTagList().isEmpty()) {
                    typeString += TextUtils.join(", ", program.getTagList());
                }
            }
            viewHolder.getSubtitle().setText(typeString);

            viewHolder.getBody().setText(program.description != null?program.description : "");
        }
    }
}
