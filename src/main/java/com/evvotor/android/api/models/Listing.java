/*
 * Start and length pair given to the constructor, with no range checks.
 */
package com.evvotor.android.api.models;

public class Listing {
    public int start;
    public int length;

    public Listing(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
