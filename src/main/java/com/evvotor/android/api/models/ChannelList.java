/*
 * Wraps a list of Channel objects in one public field.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class ChannelList {
    public List<Channel> channel_list;
}
