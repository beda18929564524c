/*
 * Names a plugin and method, with parameters kept as a raw JsonObject.
 */
package com.evvotor.android.api.models;

import com.google.gson.JsonObject;

public class Featured {
    public int id;
    public String name;
    public String plugin;
    public String method;
    public JsonObject params;
}
