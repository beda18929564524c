/*
 * Id and type pair; toString returns the type, which may be null.
 */
package com.evvotor.android.api.models;

public class Source {
    public long id;
    public String type;

    @Override
    public String toString() {
        return type;
    }
}
