/*
 * Filter parameters: tag strings, channel ids and an integer recorded value.
 */
package com.evvotor.android.api.models;

public class Params {
    public String[] tags;
    public int[] channel_id_list;
    public int recorded;
}
