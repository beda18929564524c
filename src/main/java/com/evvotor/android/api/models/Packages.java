/*
 * Describes a purchasable package: price, term lengths, validity, group data and flags for
 * included features. Plugin options stay as raw JSON per key until getPluginOptions decodes them
 * into Category lists.
 */
package com.evvotor.android.api.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Packages {

    public String name;
    public long id;
    public long parent_id;
    public long group_id;
    public String group_name;
    public Promo logo;

    public List<String> countries;

    public float price;
    public String description;
    public boolean is_hidden;
    public boolean have;
    public int[] terms;
    public int second_remains;
    public long valid_before;
    public boolean is_promo;
    public boolean has_npvr;
    public boolean has_catch_up;
    public boolean has_video_collection;
    public boolean is_archive;
    public boolean no_renew;
    public String google_product_id;


    private Map<String, JsonElement> plugin_options;

    /**
     * Builds a new map on each call, keeping only keys whose value is a JSON object with a
     * category_list array, decoded by a fresh Gson. Other entries are dropped; e.g.
     * {"a":{"category_list":[...]},"b":5} yields only key a.
     */
    public Map<String, List<Category>> getPluginOptions() {

        Map<String, List<Category>> options = new HashMap<>();

        for(Map.Entry<String, JsonElement> entry : plugin_options.entrySet()){
            JsonElement val = entry.getValue();
            if(val.isJsonObject()){
                JsonElement catList = val.getAsJsonObject().get("category_list");
                if(catList.isJsonArray()){
                    options.put(entry.getKey(), new Gson().fromJson(catList, new TypeToken<List<Category>>(){}.getType()));
                }
            }
        }

        return options;
    }

}
