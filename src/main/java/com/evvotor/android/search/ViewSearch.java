/*
 * Callbacks the search presenter uses to show result rows and to open a clicked program on the
 * search screen.
 */
package com.evvotor.android.search;

import androidx.core.util.Pair;

import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SearchResult;
import com.evvotor.android.main.ViewCardMain;

import java.util.List;

public interface ViewSearch {

    void updateSearchResult(String query, List<Pair<String, SearchResult>> programs);

    void selectProgram(Program item, ViewCardMain cv);
}
