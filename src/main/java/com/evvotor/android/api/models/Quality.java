/*
 * Quality option with id, name and type list, plus a shared AUTO_ID string constant.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class Quality {
    public static final String AUTO_ID = "auto";
    public String id;
    public String name;
    public List<String> quality_types;
}
