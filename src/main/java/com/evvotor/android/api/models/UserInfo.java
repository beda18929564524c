/*
 * Account contact details: email, phone number, uid and an autopayment flag.
 */
package com.evvotor.android.api.models;

public class UserInfo {
    public boolean autopayment;
    public String email;
    public String phone_number;
    public String uid;
}
