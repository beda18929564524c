/*
 * Records a level-1 analytics event of type "try_search". The constructor hands the type and level
 * to StatEvent, then pairs the searched text with the number of results it produced in one
 * immutable Params object.
 */
package com.evvotor.android.analytics.search;

import com.evvotor.android.analytics.StatEvent;

/**
 * Поиск
 */
public class EventTrySearch extends StatEvent {

    private static final String TYPE = "try_search";
    private static final int LEVEL = 1;
    private final Params params;

    public EventTrySearch(String searchString, int resultCount) {
        super(TYPE, LEVEL);
        this.params = new Params(searchString, resultCount);
    }

    class Params {

        private final String search_string;
        private final int result_count;

        public Params(String searchString, int resultCount) {
            search_string = searchString;
            result_count = resultCount;
        }

    }

}
