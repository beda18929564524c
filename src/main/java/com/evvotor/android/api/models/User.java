/*
 * Login and password strings with a nullable Boolean send_result flag.
 */
package com.evvotor.android.api.models;

public class User {
    public String password;
    public Boolean send_result;
    public String login;
}
