/*
 * Actions the search screen sends its presenter, including pause and resume lifecycle calls.
 */
package com.evvotor.android.search;

import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

public interface PresenterSearch {
    void search(String query);
    void OnItemClicked(Program item, ViewCardMain cv);
    void onPause();
    void onResume();
}
