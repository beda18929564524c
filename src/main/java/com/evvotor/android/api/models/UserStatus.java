/*
 * Status string alongside an integer last_tariff_day_remains count.
 */
package com.evvotor.android.api.models;

public class UserStatus {
    public String user_status;
    public int last_tariff_day_remains;
}
