package com.evvotor.android.api.models;

/**
 * Image URLs of a channel or program (logo_list): logo is the full picture, logo_big the
 * channel logo and logo_recorded the program picture. Any of them may be null.
 */
public class Logo {
    public String logo;
    public String logo_big;
    public String logo_recorded;

    /**
     * Program passes the picture URL last, as logo_recorded. The third argument is not kept: no
     * screen reads a fourth image.
     */
    public Logo(String _logo, String _logo_big, String _unused, String _logo_recorded) {
        logo = _logo;
        logo_big = _logo_big;
        logo_recorded = _logo_recorded;
    }
}
