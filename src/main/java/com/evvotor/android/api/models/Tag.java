/*
 * Id and name pair whose toString yields the name alone, possibly null.
 */
package com.evvotor.android.api.models;

public class Tag {
    public int id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
