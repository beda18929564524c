/*
 * Named group of Channel objects whose id and sort order are strings.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class Category {
    public String id;
    public String name;
    public String sort_order;
    public List<Channel> channel_list;
}
