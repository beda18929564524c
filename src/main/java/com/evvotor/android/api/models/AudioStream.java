/*
 * Describes one audio track: a numeric id plus two display strings.
 */
package com.evvotor.android.api.models;

public class AudioStream {
    public int track_id;
    public String ui_language;
    public String ui_channel_counter;
}
