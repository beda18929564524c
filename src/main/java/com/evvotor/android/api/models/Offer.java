/*
 * Carries one text string in a public field, nothing else.
 */
package com.evvotor.android.api.models;

public class Offer {
    public String text;
}
