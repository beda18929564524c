/*
 * Wraps a single token string in one public field.
 */
package com.evvotor.android.api.models;

public class Token {
    public String token;
}
