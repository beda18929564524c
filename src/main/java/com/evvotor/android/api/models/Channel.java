/*
 * Describes one channel and its programs, deriving a few values from raw fields. The id is the
 * larger of two id fields, the catch-up type is parsed from a string with -1 for non-numeric text,
 * and isAUTOCatchupType compares against Utils.CathupType.AUTO by code or by name depending on
 * that parse.
 */
package com.evvotor.android.api.models;

import com.evvotor.android.Utils;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class Channel {
    private int id;

    private int channel_id;

    public String name;
    public String channel_type;
    public String description;
    public String aspect_ratio;
    public Logo logo_list;
    public String content_source;
    public long record_period;
    public int sort_order;
    public List<Program> program_list;
    public String streamUrl;
    public List<String> buy_types;
    private String catchup_type;
    public List<PromodataList> promodata_list;
    public int current_program_index;
    public int available;


    /**
     * A populated id beats one left at 0; e.g. id 0, channel_id 42 gives 42.
     */
    public int getId() {
        if (channel_id > id) {
            return channel_id;
        }
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null or non-numeric text lands in the empty catch and yields -1.
     */
    public int getCatchupType() {
        int catchupType = -1;
        try {
            catchupType = Integer.valueOf(catchup_type);
        } catch (Exception e) {
        }
        return catchupType;
    }

    public String getCatchupTypeString() {
        return catchup_type;
    }

    /**
     * Times are seconds scaled by 1000 to match epoch millis; bounds are exclusive, the first
     * match wins, and null means none or no list.
     */
    public Program getCurrentProgramm() {
        if (program_list != null) {
            long nowMillisek = Calendar.getInstance().getTimeInMillis();
            for (Program program : program_list) {
                if (program.date_start * 1000 < nowMillisek && program.date_end * 1000 > nowMillisek) {
                    return program;
                }
            }
        }
        return null;
    }

    public boolean isAUTOCatchupType() {
        if (getCatchupType() != -1) {
            return getCatchupType() == Utils.CathupType.AUTO.getCode();
        } else {
            return Utils.CathupType.AUTO.getName().equals(getCatchupTypeString());
        }
    }

    private class PromodataList {
        public long id;
        public String name_ru;
        public String description_ru;
        public List<Logo> logo_list;
    }

}
