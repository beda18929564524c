/*
 * Carries three strings: an auth key, a balance and an analytics id.
 */
package com.evvotor.android.api.models;

public class Auth {
    public String authkey;
    public String balance;
    public String analytics_id;
}
