/*
 * Holds a program list with its total count and current and maximum storage times.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class NpvrChannelsResult {
    public long total_count;
    public long user_storage_time;
    public long max_user_storage_time;
    public List<Program> program_list;
}
