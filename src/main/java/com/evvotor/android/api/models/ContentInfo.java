/*
 * Groups playback options: quality lists for live and catch-up, audio streams and delivery
 * servers.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class ContentInfo {
    public List<Quality> quality_list;
    public List<Quality> quality_catchup_list;
    public List<AudioStream> audio_stream_list;
    public List<DeliveryServer> delivery_servers;
}
