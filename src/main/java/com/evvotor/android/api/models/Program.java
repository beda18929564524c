/*
 * Describes one broadcast with its times, recording status, tags and channel, several arriving in
 * loose raw forms. The status string falls back to lastxdays and is mapped to StatusRecorded,
 * which the is-checks compare against; tags may be an array or keyed object and are flattened into
 * a list.
 */
package com.evvotor.android.api.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Program {
    public int id;
    public String name;
    public String description;
    public long date_start;
    public long date_end;
    private String record_status;
    private String lastxdays;
    public int year;
    public int duration;
    public int rating_age;
    public List<ContentSource> content_source;
    public Logo logo_list;
    private JsonElement tag_list;
    public Channel channel;
    private int channel_id;
    public boolean is_streaming;


    /**
     * Maps each recording state to the exact lowercase string getRecordStatus compares against.
     */
    public enum StatusRecorded {
        NOT_AVAILABLE("not_available"),
        RECORDING("recording"),
        AVAILABLE("available"),
        RECORDED("recorded"),
        NOT_RECORDED("not_recorded");

        private String name;

        StatusRecorded(String _name) {
            name = _name;
        }

        public String getName() {
            return name;
        }
    }

    public Program() {
    }

    /**
     * Sets id, name and start time and passes image_url as the fourth Logo argument, the others
     * null; date_end stays 0.
     */
    public Program(int _id, String _name, long _date_start, String image_url) {
        id = _id;
        name = _name;
        date_start = _date_start;
        logo_list = new Logo(null, null, null, image_url);
    }

    /**
     * A null record_status is overwritten with lastxdays, so later calls see that copy. Matching
     * is exact and case-sensitive; e.g. "recorded" gives RECORDED, while "Recorded" or an unknown
     * value gives null.
     */
    public StatusRecorded getRecordStatus() {
        if (record_status == null)
            record_status = lastxdays;
        if (record_status != null) {
                if (record_status.equals(StatusRecorded.AVAILABLE.getName())) {
                    return  StatusRecorded.AVAILABLE;
                } else if (record_status.equals(StatusRecorded.NOT_AVAILABLE.getName())) {
                    return StatusRecorded.NOT_AVAILABLE;
                } else if (record_status.equals(StatusRecorded.NOT_RECORDED.getName())) {
                    return StatusRecorded.NOT_RECORDED;
                } else if (record_status.equals(StatusRecorded.RECORDED.getName())) {
                    return StatusRecorded.RECORDED;
                } else if (record_status.equals(StatusRecorded.RECORDING.getName())) {
                    return StatusRecorded.RECORDING;
                }
        }
        return null;
    }

    /**
     * Stores the enum's string form for getRecordStatus to read back; status must not be null.
     */
    public void setRecordStatus(StatusRecorded status) {
            record_status = status.getName();
    }

    /**
     * Returns a new list, empty when tag_list is null or a primitive. An object like
     * {"5":{...},"9":{...}} contributes its values and ignores keys; a parse failure there is
     * printed and an empty list results.
     */
    public List<Tag> getTagList() {
        List<Tag> tags = new ArrayList<>();
        if (tag_list != null) {
            if (tag_list.isJsonArray()) {
                tags = new Gson().fromJson(tag_list, new TypeToken<List<Tag>>() {
                }.getType());
            } else if (tag_list.isJsonObject()) {
                try {
                    Type listTags = new TypeToken<Map<String, Tag>>(){}.getType();
                    Map<String, Tag> listDataTag = new Gson().fromJson(tag_list, listTags);
                    for (Map.Entry<String, Tag> entryTag : listDataTag.entrySet()) {
                        tags.add(entryTag.getValue());
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        return tags;
    }

    /**
     * Takes the larger of the nested Channel's getId and channel_id, 0 when both are absent; e.g.
     * channel null with channel_id 7 gives 7.
     */
    public int getChannelId() {
        int channelId = 0;
        if(channel != null) {
            channelId = channel.getId();
        }
        if (channel_id > channelId) {
            channelId = channel_id;
        }
        return channelId;
    }

    public boolean isRecording() {
        return getRecordStatus() == StatusRecorded.RECORDING;
    }

    public boolean isRecorded() {
        return getRecordStatus() == StatusRecorded.RECORDED;
    }

    public boolean isAvailableForRecording() {
        return getRecordStatus() == StatusRecorded.AVAILABLE;
    }

    /**
     * Matches by id only, so another copy of the same program counts; a null list gives false.
     */
    public boolean isInRecorded(List<Program> recoredList) {
        if (recoredList != null) {
            for (Program p : recoredList) {
                if (this.id == p.id) {
                    return true;
                }
            }
        }
        return false;
    }
}
