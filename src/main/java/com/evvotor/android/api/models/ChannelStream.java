/*
 * Pairs a stream address string with a CAS type string.
 */
package com.evvotor.android.api.models;

public class ChannelStream {
    public String cas_type;
    public String stream_address;
}
