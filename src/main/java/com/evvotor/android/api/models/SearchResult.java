/*
 * Program list plus an integer total count.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class SearchResult {
    public int total;
    public List<Program> program_list;
}
