/*
 * Banner with a link, display frequency and a nested private Assets holding one cover string.
 */
package com.evvotor.android.api.models;

public class SimpleBanner {
    public String link;
    private class Assets {
        public String cover;
    }
    public Assets assets;
    public int display_frequency;

    public SimpleBanner(){

    }

}
