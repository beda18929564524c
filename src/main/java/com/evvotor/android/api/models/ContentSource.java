/*
 * Id and type pair whose toString returns just the type, possibly null.
 */
package com.evvotor.android.api.models;

public class ContentSource {
    public int id;
    public String type;

    @Override
    public String toString() {
        return type;
    }
}
